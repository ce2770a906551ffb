/*
 * Records an automatic remark holding the start-of-day odometer from the vehicle data, in both
 * kilometres and miles, with no location.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class OdometerStartEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public OdometerStartEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Both values print with two decimals in the default locale, and miles are kilometres
        // times the UnitConstants factor. With 1234.5 km, the note begins "Start of day odometer:
        // 1234.50km/". A null odometer passes null for both values, and the formatter prints
        // "null" for each.
        super(
                userSession,
                vbusData,
                String.format(
                        "Start of day odometer: %.2fkm/%.2fmi",
                        vbusData.getOdometerKm(),
                        vbusData.getOdometerKm() != null ? vbusData.getOdometerKm().doubleValue() * UnitConstants.INSTANCE.getKmToMiles() : null),
                null,
                eventTime,
                8,
                null
        );
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType).withRecordOrigin(RecordOrigin.Auto);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
