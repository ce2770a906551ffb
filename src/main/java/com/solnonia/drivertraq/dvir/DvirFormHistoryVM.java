/*
 * Holds one DVIR history row in final fields, built by DvirHistoryPresenter from a server form.
 * The getters return the values exactly as they were given.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.List;

import org.joda.time.DateTime;

/**
 * One inspection row of the DVIR history: the equipment, inspection type, inspector and date, and
 * the inspected points shown as its children.
 */
public final class DvirFormHistoryVM {
    /**
     * Holds the asset's VIN, or the "unknown" string when the presenter could not find the asset.
     */
    private final String equipmentName;
    private final String inspectionType;
    /**
     * Either the inspecting user's display name or, if there is no such user, the label of the
     * form's inspector type.
     */
    private final String inspector;
    private final DateTime dateInspected;
    /**
     * The list is stored by reference, not copied. The presenter builds a new list for each row.
     */
    private final List<DvirPoint> dvirPointList;

    public DvirFormHistoryVM(String equipmentName, String inspectionType, String inspector, DateTime dateInspected, List<DvirPoint> dvirPointList) {
        this.equipmentName = equipmentName;
        this.inspectionType = inspectionType;
        this.inspector = inspector;
        this.dateInspected = dateInspected;
        this.dvirPointList = dvirPointList;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public String getInspectionType() {
        return inspectionType;
    }

    public String getInspector() {
        return inspector;
    }

    public DateTime getDateInspected() {
        return dateInspected;
    }

    public List<DvirPoint> getDvirPointList() {
        return dvirPointList;
    }
}
