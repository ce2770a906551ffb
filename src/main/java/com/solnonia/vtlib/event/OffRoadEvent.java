/*
 * Records a remark with the fixed note "Off Road" at the given time. Mask 8 clears the location,
 * and the Remark type and history builder come from BaseEvent unchanged.
 */
package com.solnonia.vtlib.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class OffRoadEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public OffRoadEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, "Off Road", null, eventTime, 8, null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
