/*
 * Read-only record of a filled form: its areas, equipment id, user id, inspection and inspector
 * type, and start time. No setters are declared, and each getter returns null or 0 when the field
 * was never filled. Unlike Dvir, getInspectionType and getStartTime here never throw on null.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;

import java.util.List;

import org.joda.time.DateTime;

public final class DvirFormHistory extends Model {
    private List<DvirArea> areas;
    private long equipmentId;
    private InspectionType inspectionType;
    private InspectorType inspectorType;
    private DateTime startTime;
    private long userId;

    public final InspectionType getInspectionType() {
        return this.inspectionType;
    }

    public final InspectorType getInspectorType() {
        return this.inspectorType;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final DateTime getStartTime() {
        return this.startTime;
    }

    public final long getEquipmentId() {
        return this.equipmentId;
    }

    public final List<DvirArea> getAreas() {
        return this.areas;
    }
}
