/*
 * Records a "Cargo Inspected" remark that keeps its location, because it calls the unmasked
 * constructor. A manually entered odometer reading is copied onto the history entry. After the
 * entry is written, a CargoSecurementEventAdded carrying it is posted on the default EventBus when
 * the session is primary.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.events.CargoSecurementEventAdded;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class CargoInspectedEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    private final double odometerReading;
    private final OdometerSource odometerSource;

    public CargoInspectedEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String location, double odometerReading, OdometerSource odometerSrc) {
        super(userSession, vbusData, "Cargo Inspected", location, eventTime);
        this.odometerReading = odometerReading;
        this.odometerSource = odometerSrc;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType);
        // Only a Manual source overrides the odometer. With any other source the reading passed in
        // is ignored, and the builder keeps what the base class set.
        if (this.odometerSource == OdometerSource.Manual) {
            builder.setOdometerKm(this.odometerReading);
            builder.setOdometerSource(this.odometerSource);
        }
        return builder;
    }

    @Override
    public IDriverHistory execute() {
        // Posting comes after super.execute() so subscribers receive the stored history.
        // Non-primary sessions record the remark but post nothing.
        IDriverHistory history = super.execute();

        if (getUserSession().isPrimary()) {
            EventBus.getDefault().post(new CargoSecurementEventAdded(history));
        }
        return history;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
