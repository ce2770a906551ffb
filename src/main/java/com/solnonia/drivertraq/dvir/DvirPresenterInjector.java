/*
 * Assigns SelectDvirFormFragment's helper fields from outside the fragment, with one static setter
 * per field, no checks and no return value.
 */
package com.solnonia.drivertraq.dvir;

import android.content.ContentResolver;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.UserUtils;

/**
 * Field injection for SelectDvirFormFragment, used by DaggerDvirComponent. Each setter sets the
 * field it is named after.
 */
public final class DvirPresenterInjector {
    /**
     * Private, so the class only holds static setters and is never instantiated.
     */
    private DvirPresenterInjector() {
    }

    public static void setContentResolver(SelectDvirFormFragment instance, ContentResolver contentResolver) {
        instance.contentResolver = contentResolver;
    }

    public static void setDevicePreferences(SelectDvirFormFragment instance, VtDevicePreferences devicePrefs) {
        instance.devicePrefs = devicePrefs;
    }

    /**
     * The dvirUtil field holds a DvirManager and equipmentUtil holds an AssetManager, which are
     * the types passed in here.
     */
    public static void setDvirUtil(SelectDvirFormFragment instance, DvirManager dvirUtil) {
        instance.dvirUtil = dvirUtil;
    }

    public static void setEquipmentUtil(SelectDvirFormFragment instance, AssetManager equipmentUtil) {
        instance.equipmentUtil = equipmentUtil;
    }

    /**
     * Every setter overwrites its field, so the last call wins, and nothing here enforces an
     * order.
     */
    public static void setSyncHelper(SelectDvirFormFragment instance, SyncHelper syncHelper) {
        instance.syncHelper = syncHelper;
    }

    public static void setUserUtils(SelectDvirFormFragment instance, UserUtils userUtils) {
        instance.userUtils = userUtils;
    }
}
