/*
 * Base for records that the driver originates. It marks every builder with the Driver record
 * origin and leaves the event type to subclasses. It also offers findEventUuid, which lets clear
 * events link to the record they close: ClearPersonalUseEvent and ClearYardMovesEvent use it to
 * find the latest active PersonalUse or YardMoves record.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.driverhistory.AbstractDriverHistoryCreator;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Base class for events whose record origin is the driver.
 */
abstract public class DriverEvent extends AbstractDriverHistoryCreator {

    public DriverEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Subclasses call this through super, so their fields are added after the origin is set.
        return super.createDriverHistoryBuilder(eventType).withRecordOrigin(RecordOrigin.Driver);
    }

    // Searches the histories in reverse order for an active event of the given type
    public final UUID findEventUuid(EventType eventType) {
        Object obj = null;
        // Reversing the list makes the first match the newest one.
        Iterable reversedHistories = (Iterable) kotlin.collections.CollectionsKt.reversed((Iterable) getHosAlgorithm().getHistories());

        for (Object element : reversedHistories) {
            IDriverHistory history = (IDriverHistory) element;
            // A record whose status is anything other than Active is skipped even if its type
            // matches.
            boolean isMatch = history.getRecordStatus() == RecordStatus.Active && history.getEventType() == eventType;
            if (isMatch) {
                obj = element;
                break;
            }
        }

        IDriverHistory matchHistory = (IDriverHistory) obj;
        // Returns null when the list is empty or holds no active record of that type.
        return matchHistory != null ? matchHistory.getUuid() : null;
    }

    @Override
    abstract protected EventType getEventType();
}
