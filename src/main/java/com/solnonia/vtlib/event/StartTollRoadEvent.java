/*
 * Marks the start of a toll road as a located note event. The session, vbus data and time go to
 * LocatedNoteEvent with the fixed label "Start Toll Road" and an empty string.
 */
package com.solnonia.vtlib.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class StartTollRoadEvent extends LocatedNoteEvent {
    
    public static final Companion Companion = new Companion();
    
    public StartTollRoadEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, "Start Toll Road", "", eventTime);
    }

    /**
     * Companion object for this class.
     */
    public static final class Companion {

        private Companion() {}
    }
}
