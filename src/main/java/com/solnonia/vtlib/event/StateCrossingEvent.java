/*
 * Records an automatic remark describing a crossing from one state and country into another. The
 * note is built from both boundary objects, mask 8 clears the location, and the builder override
 * marks the entry with RecordOrigin.Auto.
 */
package com.solnonia.vtlib.event;

import com.solnonia.geospatial.BoundaryState;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class StateCrossingEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public StateCrossingEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, BoundaryState newStateCounty, BoundaryState previousStateCountry) {
        // The arguments run new state, new country, previous state, previous country. Moving from
        // state C in country D to state A in country B gives "Crossed into A, B from C, D". Both
        // boundary objects must be non-null, because their getters run while the arguments are
        // built.
        super(
                userSession,
                vbusData,
                String.format("Crossed into %s, %s from %s, %s", newStateCounty.getState(), newStateCounty.getCountry(), previousStateCountry.getState(), previousStateCountry.getCountry()),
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
