/*
 * Fixed-text remark event that records a carrier information change for the given session, vbus
 * data and time.
 */
package com.solnonia.vtlib.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

/**
 * Remark recording a carrier information change. Mask 8 leaves it without a location.
 */
public final class CarrierInformationChangedEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public CarrierInformationChangedEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Only the time varies between instances. The text, the value 8 and both nulls are the
        // same for every event of this type.
        super(userSession, vbusData, "Carrier Information Changed", null, eventTime, 8, null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
