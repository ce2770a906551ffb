/*
 * Gives SwitchEquipmentDialog its asset, status-sync, user, daily, preference, sync and content
 * helpers. Each has its own static method that assigns the dialog's field directly from outside
 * the class.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.ContentResolver;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.UserUtils;

/**
 * Field setters for dependency injection. Each one writes straight to a SwitchEquipmentDialog
 * field and does no checks, so it must run before the dialog uses that field.
 */
public final class SwitchEquipmentDialogInjector {
    /**
     * The setters can run in any order because none of them reads another field, and a repeat call
     * simply overwrites the field.
     */
    public static final void injectAssetStatusUtil(SwitchEquipmentDialog dialog, AssetStatusSync assetStatusUtil) {
        dialog.assetStatusUtil = assetStatusUtil;
    }

    public static final void injectAppUtils(SwitchEquipmentDialog dialog, AppUtils appUtils) {
        dialog.appUtils = appUtils;
    }

    public static final void injectContentResolver(SwitchEquipmentDialog dialog, ContentResolver contentResolver) {
        dialog.contentResolver = contentResolver;
    }

    public static final void injectDevicePreferences(SwitchEquipmentDialog dialog, VtDevicePreferences devicePrefs) {
        dialog.devicePrefs = devicePrefs;
    }

    /**
     * This driverDailyUtil field has the same DriverDailyManager type and the same name as the one
     * AddExceptionDialogInjector sets.
     */
    public static final void injectDriverDailyUtil(SwitchEquipmentDialog dialog, DriverDailyManager driverDailyUtil) {
        dialog.driverDailyUtil = driverDailyUtil;
    }

    /**
     * equipmentUtil holds an AssetManager, the same type the equipment presenter uses to find and
     * save assets.
     */
    public static final void injectEquipmentUtil(SwitchEquipmentDialog dialog, AssetManager equipmentUtil) {
        dialog.equipmentUtil = equipmentUtil;
    }

    /**
     * The SyncHelper type also reaches AddExceptionDialog and SelectDvirFormFragment through their
     * own setters.
     */
    public static final void injectSyncHelper(SwitchEquipmentDialog dialog, SyncHelper syncHelper) {
        dialog.syncHelper = syncHelper;
    }

    public static final void injectUserUtils(SwitchEquipmentDialog dialog, UserUtils userUtils) {
        dialog.userUtils = userUtils;
    }
}
