/*
 * Records a vbus connection as a located note event labelled "VBUS Connected" with an empty second
 * string. It also tags the driver history it builds with the Auto record origin.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class VbusConnectedEvent extends LocatedNoteEvent {
    
    public static final Companion Companion = new Companion();
    
    public VbusConnectedEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, "VBUS Connected", "", eventTime);
    }

    /**
     * Keeps everything the base builder sets for the given event type and then sets the record
     * origin to Auto, so each history entry built for this event carries that origin.
     */
    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType).withRecordOrigin(RecordOrigin.Auto);
    }

    /**
     * Companion object for this class.
     */
    public static final class Companion {

        private Companion() {}
    }
}
