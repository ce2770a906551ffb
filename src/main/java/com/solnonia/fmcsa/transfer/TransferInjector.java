/*
 * Injects dependencies into a FmcsaTransferDialog by writing its fields directly from static
 * methods, one per collaborator, each overwriting whatever the field held. Nothing is checked, so
 * null is stored as given, and the dialog's fields must be visible to this package.
 */
package com.solnonia.fmcsa.transfer;

import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.UserUtils;

public final class TransferInjector {
    public static void setAccountGeneral(FmcsaTransferDialog f, AccountHelper accountGeneral) {
        f.accountGeneral = accountGeneral;
    }

    public static void setDevicePrefs(FmcsaTransferDialog f, VtDevicePreferences devicePrefs) {
        f.devicePrefs = devicePrefs;
    }

    public static void setDriverHistoryProvider(FmcsaTransferDialog f, DriverHistoryProvider driverHistoryDbHelper) {
        f.driverHistoryDbHelper = driverHistoryDbHelper;
    }

    /**
     * Writes the FmcsaClient into the dialog field named fmcsaApiRequest, which differs from this
     * method's name.
     */
    public static void setApiClient(FmcsaTransferDialog f, FmcsaClient fmcsaApiClient) {
        f.fmcsaApiRequest = fmcsaApiClient;
    }

    public static void setNetworkUtils(FmcsaTransferDialog f, NetworkStatusChecker networkUtils) {
        f.networkUtils = networkUtils;
    }

    public static void setUserDbHelper(FmcsaTransferDialog f, UserDbHelper userDbHelper) {
        f.userDbHelper = userDbHelper;
    }

    public static void setUserUtils(FmcsaTransferDialog f, UserUtils userUtils) {
        f.userUtils = userUtils;
    }
}
