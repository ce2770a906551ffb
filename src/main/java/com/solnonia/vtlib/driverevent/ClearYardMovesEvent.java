/*
 * Driver event that ends yard moves. Building it first turns the yard-moves preference off and
 * requests an incremental sync. It then adds a ClearYM record that carries the given note and is
 * linked by related UUID to the newest active YardMoves record.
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
 * A ClearYardMovesEvent, when added, reverts the mode of operation from yard moves to be
 * no longer using yard moves.
 */
public final class ClearYardMovesEvent extends DriverEvent {

    private final String note;

    // Default-argument form: bit 8 of the mask selects an empty note
    public ClearYardMovesEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String note, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // PowerOffTransition uses this form with mask 8 and a null note, which yields an empty
        // note; other bits leave the note as passed.
        this(userSession, vbusData, eventTime, (defaultsMask & 8) != 0 ? "" : note);
    }

    public ClearYardMovesEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String note) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    @Override
    public EventType getEventType() {
        return EventType.ClearYM;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Null when no active YardMoves record exists; that null is then passed as the related
        // UUID.
        UUID ymUuid = findEventUuid(EventType.YardMoves);
        return super.createDriverHistoryBuilder(eventType)
                .withRelatedUuid(ymUuid)
                .withNote(note);
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // The preference and sync changes happen before the base build, so they take effect
        // whatever that build returns.
        getUserPreferenceUtil().setYardMovesActive(false);
        getSyncHelper().requestSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        return super.buildDriverHistory();
    }
}
