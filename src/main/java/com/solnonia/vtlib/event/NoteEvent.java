/*
 * Records a remark whose note is the caller's text, at the given time, with the location cleared
 * by mask 8. The builder override marks the entry with RecordOrigin.Auto, so it is stored as
 * automatically originated even though the text comes from the caller.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class NoteEvent extends BaseEvent {
    public static final Companion Companion = new Companion(null);

    public NoteEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
        super(userSession, vbusData, note, null, eventTime, 8, null);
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
