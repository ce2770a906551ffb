/*
 * Records a remark with a fixed note marking the start of an asphalt 30-minute on-duty break. Mask
 * 8 clears the location, and the Remark type and history builder come from BaseEvent unchanged.
 */
package com.solnonia.vtlib.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class AsphaltBreakBeginEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public AsphaltBreakBeginEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, "Beginning Asphalt 30 Minute OnDuty Break", null, eventTime, 8, null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
