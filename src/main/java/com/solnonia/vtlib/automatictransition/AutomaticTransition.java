/*
 * Base for history records that the system creates on its own rather than from driver input. Each
 * subclass supplies its event type and may extend the builder. The builder here adds the Auto
 * record origin and the note "Automatic Transition" on top of whatever the inherited creator sets.
 */
package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.driverhistory.AbstractDriverHistoryCreator;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * An abstract class used to define transitions that are recorded automatically.
 */
abstract public class AutomaticTransition extends AbstractDriverHistoryCreator {

    public static final Companion Companion = new Companion();

    public AutomaticTransition(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    protected abstract EventType getEventType();

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Subclasses that add fields call this through super first, so origin and note are set
        // before their own setters run.
        return super.createDriverHistoryBuilder(eventType)
                .setRecordOriginBuilder(RecordOrigin.Auto)
                .setNote("Automatic Transition");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
