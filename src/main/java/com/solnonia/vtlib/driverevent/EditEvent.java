/*
 * Driver event that carries the edited values of an existing record. The caller passes every
 * value, including the event type. The builder adds them on top of the driver-origin fields,
 * together with the editing user's name and a state resolved from the coordinates.
 */
package com.solnonia.vtlib.driverevent;

import com.solnonia.geospatial.BoundaryState;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * An EditEvent is created by a user when an existing DriverHistory event is edited.
 */
public final class EditEvent extends DriverEvent {

    /**
     * Passed to the builder as the driver-edited marker.
     */
    private final boolean flag;
    /**
     * Returned by getEventType, so the record takes whatever type the caller passes.
     */
    private final EventType eventType;
    private final String editReason;
    private final double latitude;
    private final double longitude;
    private final String location;
    private final String note;
    private final double odometer;
    private final OdometerSource odometerSource;

    public EditEvent(IUserSession userSession, VbusData vbusData, boolean flag, EventType eventType, String editReason, double latitude, double longitude, String location, String note, double odometer, OdometerSource odometerSource, DateTime eventTime) {
        super(userSession, vbusData, eventTime);

        this.flag = flag;
        this.eventType = eventType;
        this.editReason = editReason;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.note = note;
        this.odometer = odometer;
        this.odometerSource = odometerSource;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // The name of the user signed in per preferences, looked up by server id and recorded as
        // the one who requested the change.
        String checkedBy = getUserUtils().getUserName(getUserPreferenceUtil().getUserServerId());

        State state = null;
        // Resolves the state from the given coordinates. If no boundary is found, or the boundary
        // has no state, the record gets a null state.
        BoundaryState boundary = getStateBoundariesUtil().getBoundary(latitude, longitude);
        if (boundary != null) {
            state = boundary.getState();
        }

        // The odometer value goes to withOdometerKm as given; no unit conversion happens here.
        return super.createDriverHistoryBuilder(eventType)
                .withChangeRequestedByName(checkedBy)
                .withDriverEdited(this.flag)
                .withEditReason(this.editReason)
                .withState(state)
                .withLatitude(this.latitude)
                .withLongitude(this.longitude)
                .withLocation(this.location)
                .withNote(this.note)
                .withOdometerKm(this.odometer)
                .withOdometerSource(this.odometerSource);
    }
}
