/*
 * Records an automatic remark listing the HOS exceptions that were just added. The constructor
 * turns the set into one note string and passes it up with mask 8, so no location is kept. The
 * builder override then marks the entry with RecordOrigin.Auto.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.EnumSet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class AddedExceptionsEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public AddedExceptionsEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, EnumSet<HosException> addedExceptions) {
        // joinToString with limit -1 lists every element by its toString. The suffix is plural
        // only for two or more, so {X, Y} gives "Added X, Y exceptions", {X} gives "Added X
        // exception", and an empty set gives "Added  exception" with two spaces.
        super(userSession, vbusData,
                CollectionsKt.joinToString(
                        addedExceptions,
                        ", ",
                        "Added ",
                        addedExceptions.size() > 1 ? " exceptions" : " exception",
                        -1,
                        "...",
                        null
                ),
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
