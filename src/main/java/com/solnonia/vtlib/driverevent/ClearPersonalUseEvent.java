/*
 * Driver event that ends personal use. Building it first turns the personal-use preference off and
 * requests an incremental sync. It then adds a ClearPU record that carries the given note and is
 * linked by related UUID to the newest active PersonalUse record.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.sync.model.RequestType;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * A ClearPersonalUseEvent, when added, reverts the mode of operation from personal use to be
 * no longer using personal use.
 */
public final class ClearPersonalUseEvent extends DriverEvent {

    private final String note;

    // Default-argument form: bit 8 of the mask selects an empty note
    public ClearPersonalUseEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String note, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Other bits leave the passed note as it is, including a null one.
        this(userSession, vbusData, eventTime, (defaultsMask & 8) != 0 ? "" : note);
    }

    public ClearPersonalUseEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String note) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    @Override
    public EventType getEventType() {
        return EventType.ClearPU;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Null when no active PersonalUse record exists; that null is then passed as the related
        // UUID.
        UUID pcUuid = findEventUuid(EventType.PersonalUse);
        return super.createDriverHistoryBuilder(eventType)
                .withRelatedUuid(pcUuid)
                .withNote(note);
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // The preference and sync changes happen before the base build, so they take effect
        // whatever that build returns.
        getUserPreferenceUtil().setPersonalUseActive(false);
        getSyncHelper().requestSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        return super.buildDriverHistory();
    }
}
