/*
 * Base for remark events. It stores a note and an optional location, reports every event as a
 * Remark, and adds both values to the history builder that DriverEvent requests. Subclasses choose
 * the note and call either the masked constructor, which drops the location, or the plain one,
 * which keeps it. Compliance flags and asset status are left untouched for these entries.
 */
package com.solnonia.vtlib.event;

import android.text.TextUtils;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.driverevent.DriverEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public class BaseEvent extends DriverEvent {

    private final String note;
    private final String location;

    public BaseEvent(IUserSession userSession, VbusData vbusData, String note, String location, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.note = note;
        this.location = location;
    }

    @Override
    public EventType getEventType() {
        return EventType.Remark;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType).withNote(this.note);

        // Both null and "" skip the location. This is how mask 8 takes effect: the location
        // becomes "" and the builder never receives one.
        if (!TextUtils.isEmpty(location)) {
            builder.withLocation(this.location);
        }
        return builder;
    }

    /**
     * The empty body means recording a remark applies no compliance flags.
     */
    @Override
    protected void applyComplianceFlags(IDriverHistory h) {
    }

    /**
     * The empty body means recording a remark leaves asset status as it is.
     */
    @Override
    protected void updateAssetStatus(IDriverHistory driverHistory) {
    }

    // Mask bits 4 and 8 replace note and location with ""
    public BaseEvent(IUserSession userSession, VbusData vbusData, String note, String location, DateTime eventTime, int mask, DefaultConstructorMarker marker) {
        this(userSession, vbusData, (mask & 4) != 0 ? "" : note, (mask & 8) != 0 ? "" : location, eventTime);
    }
}
