/*
 * Records a driver logout with the note "ELD Disconnection". Building returns null in AOBRD mode
 * for any type other than 1. For the primary session it broadcasts the event type as a sticky bus
 * event. It then builds the record and moves the ELD event time to this event's time.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.events.EventTypeEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class LogoutEvent extends DriverEvent {

    public LogoutEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.Logout;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType).withNote("ELD Disconnection");
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // In AOBRD mode only events of type 1 are recorded
        if (getRegulationMode() == RegulationMode.AOBRD
                && getEventType().getType() != 1) {
            return null;
        }

        if (getUserSession().isPrimary()) {
            // Posted before the record is built, so subscribers see Logout even if the build
            // yields nothing.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventTypeEvent(getEventType()));
        }

        IDriverHistory createdHistory = super.buildDriverHistory();
        // Runs whatever the build returned. It uses the requested event time, not the record's
        // window start that PowerOffTransition uses.
        getEldEventActions().setEventTime(getEventTime());
        return createdHistory;
    }
}
