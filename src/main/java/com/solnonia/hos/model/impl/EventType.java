package com.solnonia.hos.model.impl;

import com.solnonia.vtlib.util.extensions.EventTypeExtensionsKt;

public enum EventType {
    OffDuty("OffDuty", "", 1, 1),
    Sleeper("Sleeper", "", 1, 2),
    Driving("Driving", "", 1, 3),
    OnDuty("OnDuty ND", "", 1, 4),
    WaitingAtSite("Well Site", "", 1, 1),
    Remark("Remark", "", 1, 6),
    Inter("Inter", "Auto 60 Min Location", 2, 1),
    InterRP("InterRP", "Auto 60 Min Location RP", 2, 2),
    PersonalUse("Personal Use", "", 3, 1),
    YardMoves("Yard Moves", "", 3, 2),
    ClearPU("ClearPC", "Clear Personal Use", 3, 0),
    ClearYM("ClearYM", "Clear Yard Moves", 3, 0),
    Certify("Certify", "", 4, 1),
    Login("ELD Login", "", 5, 1),
    Logout("ELD Logout", "", 5, 2),
    PowerOn("Power On", "Auto Power On", 6, 1),
    PowerOnRP("Power On RP", "Auto Power On RP", 6, 2),
    PowerOff("Power Off", "Auto Power Off", 6, 3),
    PowerOffRP("Power Off RP", "Auto Power Off RP", 6, 4),
    MalPower("Pow MF", "Power Malfunction", 7, 1, 'P'),
    MalSync("Sync MF", "Engine Sync Malfunction", 7, 1, 'E'),
    MalTime("Timing MF", "Timing Malfunction", 7, 1, 'T'),
    MalPos("Pos MF", "Position Malfunction", 7, 1, 'L'),
    MalRecord("Rec MF", "Data Recording Malfunction", 7, 1, 'R'),
    MalTransfer("Trans MF", "Data Transfer Malfunction", 7, 1, 'S'),
    MalOther("Other MF", "Other Malfunction", 7, 1, 'O'),
    MalPowerClear("Clear Pow MF", "Malfunction Power Cleared", 7, 2, 'P'),
    MalSyncClear("Clear Sync MF", "Malfunction Engine Sync Cleared", 7, 2, 'E'),
    MalTimeClear("Clear Timing MF", "Malfunction Timing Cleared", 7, 2, 'T'),
    MalPosClear("Clear Pos MF", "Malfunction Position Cleared", 7, 2, 'L'),
    MalRecordClear("Clear Rec MF", "Malfunction Data Recording Cleared", 7, 2, 'R'),
    MalTransferClear("Clear Trans MF", "Malfunction Data Transfer Cleared", 7, 2, 'S'),
    MalOtherClear("Clear Other MF", "Malfunction Other Cleared", 7, 2, 'O'),
    DiagPower("Pow Diag", "Power Diagnostic", 7, 3, '1'),
    DiagSync("Sync Diag", "Engine Sync Diagnostic", 7, 3, '2'),
    DiagMissing("Miss Diag", "Missing Required Data Elements Diagnostic", 7, 3, '3'),
    DiagTransfer("Tran Diag", "Data Transfer Diagnostic", 7, 3, '4'),
    DiagUnidentified("Unid Diag", "Unidentified Driver Diagnostic", 7, 3, '5'),
    DiagOther("Other Diag", "Other Diagnostic", 7, 3, '6'),
    DiagPowerClear("Clear Pow Diag", "Diagnostic Power Cleared", 7, 4, '1'),
    DiagSyncClear("Clear Sync Diag", "Diagnostic Sync Cleared", 7, 4, '2'),
    DiagMissingClear("Clear Miss Diag", "Diagnostic Missing Cleared", 7, 4, '3'),
    DiagTransferClear("Clear Tran Diag", "Diagnostic Transfer Cleared", 7, 4, '4'),
    DiagUnidentifiedClear("Clear Unid Diag", "Diagnostic Unidentified Cleared", 7, 4, '5'),
    DiagOtherClear("Clear Other Diag", "Diagnostic Other Cleared", 7, 4, '6'),
    GpsNoFix("GpsNoFix", "No fix on GPS", 9, 1),
    VbusConnected("VbusConnected", "Vbus Connected", 9, 2),
    TabletNotCharging("TabletNotCharging", "Tablet Not Charging", 9, 3),
    SyncEngine("SyncEngine", "Engine Synchronization Failure", 9, 4),
    DataTransferMonitoring("DTMonitoring", "Data Transfer Monitoring", 9, 5),
    UnconfirmedDataTransfer("Unconfirmed DT", "Unconfirmed Data Transfer", 9, 6);

    private final String label;
    private final String description;
    private final int type;
    private final int code;
    private final char malDiagCode;

    EventType(String label, String description, int type, int code) {
        this(label, description, type, code, '\u0000');
    }

    EventType(String label, String description, int type, int code, char malDiagCode) {
        this.label = label;
        this.description = description;
        this.type = type;
        this.code = code;
        this.malDiagCode = malDiagCode;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getType() {
        return this.type;
    }

    public final int getCode() {
        return this.code;
    }

    public final char getMalDiagCode() {
        return this.malDiagCode;
    }

    public final String getLabelResourceName() {
        return name() + "_label";
    }

    public final String getDescriptionResourceName() {
        return name() + "_desc";
    }

    public final boolean isOnDutyType() {
        return this == OnDuty || this == YardMoves;
    }

    public final boolean isOffDutyType() {
        return this == OffDuty || this == PersonalUse || this == ClearPU || this == ClearYM;
    }

    public final boolean isGenericOffDutyType() {
        return this != OnDuty && this != Driving && this != YardMoves;
    }

    public final boolean isAnnotateEditOnly() {
        return this.type == 2 || this.type == 4 || this.type == 5 || EventTypeExtensionsKt.isPowerOnOrOff(this) || this.type == 7 || this.type == 8;
    }

    public final boolean isMalfunction() {
        return this.type == 7 && this.code == 1;
    }

    public final boolean isDiagnostic() {
        return this.type == 7 && this.code == 3;
    }

    public final boolean getAffectsDutyStatus() {
        return this == OffDuty || this == OnDuty || this == Driving || this == Sleeper || this == WaitingAtSite;
    }
}
