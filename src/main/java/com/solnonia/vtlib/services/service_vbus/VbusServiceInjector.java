/*
 * Sets the dependencies of a VbusService, one static method per field, each writing its argument
 * straight into that field of the given service. The methods share no state and need no call
 * order. Calling one again replaces the value it set before. Some field names differ from their
 * argument types: a UserSessionManager goes into appState, an AssetManager into equipmentUtil, and
 * a VbusServiceFactory into vbusCoreFactory.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.os.HandlerThread;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.UserUtils;

public final class VbusServiceInjector {

    public static void injectWorkerThread(VbusService vbusService, HandlerThread handlerThread) {
        vbusService.workerThread = handlerThread;
    }

    public static void injectVbusCoreFactory(VbusService vbusService, VbusServiceFactory vbusServiceFactory) {
        vbusService.vbusCoreFactory = vbusServiceFactory;
    }

    public static void injectUserUtils(VbusService vbusService, UserUtils userUtils) {
        vbusService.userUtils = userUtils;
    }

    public static void injectAppState(VbusService vbusService, UserSessionManager userSessionManager) {
        vbusService.appState = userSessionManager;
    }

    public static void injectBackgroundSession(VbusService vbusService, IUserSession userSession) {
        vbusService.backgroundSession = userSession;
    }

    public static void injectEquipmentUtil(VbusService vbusService, AssetManager assetManager) {
        vbusService.equipmentUtil = assetManager;
    }

    public static void injectEventFactory(VbusService vbusService, EventFactory eventFactory) {
        vbusService.eventFactory = eventFactory;
    }

    public static void injectDevicePrefs(VbusService vbusService, VtDevicePreferences vtDevicePreferences) {
        vbusService.devicePrefs = vtDevicePreferences;
    }
}
