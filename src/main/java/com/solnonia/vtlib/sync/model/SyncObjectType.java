/*
 * Names each kind of record that sync handles and maps it to and from the server's name for it, so
 * extras and push messages can be turned back into a type.
 */
package com.solnonia.vtlib.sync.model;

/**
 * The record types that sync exchanges with the server. servName is the type's name in the
 * server's messages (the "objectType" of a push message); ALL stands for every type.
 */
public enum SyncObjectType {
    ALL("all"),
    ACCOUNT_PROPERTY("accountProperty"),
    ASSET("asset"),
    DRIVER_CALC("driverCalc"),
    DRIVER_DAILY("driverDaily"),
    DRIVER_DAILY_DOCUMENT("driverDailyDocument"),
    DRIVER_HISTORY("driverHistory"),
    DRIVER_VIOLATION("driverViolation"),
    DVIR("dvir"),
    DVIR_FORM_RECORD("dvirFormRecord"),
    DVIR_FORM_TEMPLATE("dvirFormTemplate"),
    ELD_MALFUNCTION("eldMalfunction"),
    JOB_SITE("jobSite"),
    TERMINAL("terminal"),
    USER("user"),
    USER_PREFERENCE("userPreference"),
    VBUS_DATA("vbusData"),
    WORK_ORDER("workOrder");

    private final String servName;

    SyncObjectType(String servName) {
        this.servName = servName;
    }

    public final String getServName() {
        return servName;
    }

    /**
     * Maps a server name, or a constant's name, back to its type, ignoring case; null when none
     * matches.
     */
    public static SyncObjectType fromString(String name) {
        for (SyncObjectType type : values()) {
            // Both forms are accepted, so "driverCalc", "DRIVER_CALC" and "drivercalc" all give
            // DRIVER_CALC. A null name matches nothing, since equalsIgnoreCase returns false for
            // null, and the first match in declaration order wins.
            if (type.servName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
