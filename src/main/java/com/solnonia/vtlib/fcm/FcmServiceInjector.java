/*
 * Static setters that write collaborators straight into an FcmService instance's fields, so
 * outside code can supply each one after the service is created. Each setter only assigns,
 * overwriting any earlier value with no null check. FcmService must expose these fields to this
 * package, and some target fields have names that differ from the setter names.
 */
package com.solnonia.vtlib.fcm;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AppUtils;

public final class FcmServiceInjector {

    public static void setAuthManager(FcmService service, AccountHelper accountHelper) {
        service.accountGeneral = accountHelper;
    }

    public static void setAppUtils(FcmService service, AppUtils appUtils) {
        service.appUtils = appUtils;
    }

    public static void setDevicePreferences(FcmService service, VtDevicePreferences devicePrefs) {
        service.devicePrefs = devicePrefs;
    }

    /**
     * The account mapper is stored in the field loggedInUserDbHelper.
     */
    public static void setTripRepository(FcmService service, VtAccountMapper vtAccountMapper) {
        service.loggedInUserDbHelper = vtAccountMapper;
    }

    /**
     * The metric mapper is stored in the field requestDataMetricDbHelper.
     */
    public static void setLogRepository(FcmService service, RequestDataMetricMapper requestDataMetricMapper) {
        service.requestDataMetricDbHelper = requestDataMetricMapper;
    }

    public static void setSyncHelper(FcmService service, SyncHelper syncHelper) {
        service.syncHelper = syncHelper;
    }
}
