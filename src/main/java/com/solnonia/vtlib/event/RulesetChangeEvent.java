/*
 * Records an automatic remark noting a ruleset switch. Mask 8 clears the location, and the builder
 * override marks the entry with RecordOrigin.Auto.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class RulesetChangeEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public RulesetChangeEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, Country country) {
        // %s uses the country's toString, so country X gives "Changed to X ruleset". A null
        // country gives "Changed to null ruleset".
        super(userSession, vbusData, String.format("Changed to %s ruleset", country), null, eventTime, 8, null);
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
