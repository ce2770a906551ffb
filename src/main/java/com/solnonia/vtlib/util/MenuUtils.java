/*
 * Lists the dashboard and driver-options menu items; reordering or inserting items changes their
 * ordinals, which matter to anything matching them by position.
 */
package com.solnonia.vtlib.util;

public final class MenuUtils {
    private MenuUtils() {
    }

    /** The dashboard and driver-options menu items, in the order of ButtonConfig.ButtonType. */
    public enum MenuItem {
        GAIN_TIME,
        EQUIPMENT,
        SHIPPING_DOCS,
        REMARK,
        ROADSIDE_INSPECTION,
        LOGON_CODRIVER,
        EXCEPTION,
        SWITCH_CODRIVER,
        RETURN_TO_HOS,
        DOCUMENT,
        RECAP,
        DATA_TRANSFER,
        OPTIONS,
        SHIFT_CYCLE,
        LOGS,
        DVIR,
    }
}
