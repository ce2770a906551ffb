/*
 * Driver event that starts personal use of the vehicle. Building its history has side effects
 * first: the personal-use flag is set in user preferences and an incremental sync is scheduled.
 * Only then does the base class build the record. Its builder adds the location and note given at
 * construction.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.sync.model.RequestType;

import org.joda.time.DateTime;

public final class PersonalUseEvent extends DriverEvent {

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder createDriverHistoryBuilder = super.createDriverHistoryBuilder(eventType);
        // Location and note go in as given, with no defaults, so a null from the caller is passed
        // through.
        return createDriverHistoryBuilder.location(this.location).note(this.note);
    }

    private final String location;
    private final String note;

    public PersonalUseEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String location, String note) {
        super(userSession, vbusData, eventTime);
        this.location = location;
        this.note = note;
    }

    @Override
    public EventType getEventType()
    {
        return EventType.PersonalUse;
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // The flag is set and the sync scheduled before the record is built, so both have already
        // happened even if the base build throws.
        getUserPreferenceUtil().setPersonalUseActive(true);
        getSyncHelper().scheduleSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        return super.buildDriverHistory();
    }
}
