/*
 * Static setters that write each dependency of a Sync straight into its field, one overload per
 * dependency type. The compiler picks the overload from the argument's static type, so a
 * dependency must be passed with its own type, and a bare null literal matches several overloads
 * and does not compile. Each call touches one field, so calls can come in any order, a later call
 * replaces the earlier value, and a null of the right type clears the field.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.content.res.Resources;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.sync.AccountPropertySync;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.DriverCalcSync;
import com.solnonia.vtlib.sync.DriverDailyDocumentSync;
import com.solnonia.vtlib.sync.DriverDailySync;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.sync.DvirFormSync;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.sync.DvirSync;
import com.solnonia.vtlib.sync.EldMalfunctionSync;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.sync.UserPreferenceSync;
import com.solnonia.vtlib.sync.UserSync;
import com.solnonia.vtlib.sync.VbusDataSync;
import com.solnonia.vtlib.sync.WorkOrderSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.UserUtils;

public final class SyncComponentInjector {
    /**
     * Fields are written directly, so Sync must keep them visible within this package; renaming
     * one means changing the matching overload here.
     */
    public static void inject(Sync sync, AccountPropertySync accountPropertySync) {
        sync.accountPropertySync = accountPropertySync;
    }

    public static void inject(Sync sync, AssetSync assetSync) {
        sync.assetSync = assetSync;
    }

    public static void inject(Sync sync, DriverCalcSync driverCalcSync) {
        sync.driverCalcSync = driverCalcSync;
    }

    public static void inject(Sync sync, DriverDailyDocumentSync driverDailyDocumentSync) {
        sync.driverDailyDocumentSync = driverDailyDocumentSync;
    }

    /**
     * DriverDailySync and DriverDailyDocumentSync are distinct types with separate fields, so each
     * needs its own call.
     */
    public static void inject(Sync sync, DriverDailySync driverDailySync) {
        sync.driverDailySync = driverDailySync;
    }

    public static void inject(Sync sync, DriverHistorySync driverHistorySync) {
        sync.driverHistorySync = driverHistorySync;
    }

    /**
     * The field is named dvirFormRecordSync although its type is DvirFormSync.
     */
    public static void inject(Sync sync, DvirFormSync dvirFormRecordSync) {
        sync.dvirFormRecordSync = dvirFormRecordSync;
    }

    public static void inject(Sync sync, DvirFormTemplateSync dvirFormTemplateSync) {
        sync.dvirFormTemplateSync = dvirFormTemplateSync;
    }

    public static void inject(Sync sync, DvirSync dvirSync) {
        sync.dvirSync = dvirSync;
    }

    public static void inject(Sync sync, EldMalfunctionSync eldMalfunctionSync) {
        sync.eldMalfunctionSync = eldMalfunctionSync;
    }

    public static void inject(Sync sync, JobSiteSync jobSiteSync) {
        sync.jobSiteSync = jobSiteSync;
    }

    public static void inject(Sync sync, TerminalSync terminalSync) {
        sync.terminalSync = terminalSync;
    }

    public static void inject(Sync sync, UserPreferenceSync userPreferenceSync) {
        sync.userPreferenceSync = userPreferenceSync;
    }

    public static void inject(Sync sync, UserSync userSync) {
        sync.userSync = userSync;
    }

    public static void inject(Sync sync, VbusDataSync vbusDataSync) {
        sync.vbusDataSync = vbusDataSync;
    }

    public static void inject(Sync sync, WorkOrderSync workOrderSync) {
        sync.workOrderSync = workOrderSync;
    }

    /**
     * From here on the field names differ from their types: AccountHelper goes to accountGeneral,
     * AccountPropertyReader to acctPropUtils.
     */
    public static void inject(Sync sync, AccountHelper accountGeneral) {
        sync.accountGeneral = accountGeneral;
    }

    public static void inject(Sync sync, AccountPropertyReader acctPropUtils) {
        sync.acctPropUtils = acctPropUtils;
    }

    public static void inject(Sync sync, VtDevicePreferences devicePrefs) {
        sync.devicePrefs = devicePrefs;
    }

    /**
     * UserDbHelper is stored as syncDbHelper, and UserPreferenceProvider below as
     * userPrefsDbHelper.
     */
    public static void inject(Sync sync, UserDbHelper syncDbHelper) {
        sync.syncDbHelper = syncDbHelper;
    }

    public static void inject(Sync sync, UserPreferenceProvider userPrefsDbHelper) {
        sync.userPrefsDbHelper = userPrefsDbHelper;
    }

    public static void inject(Sync sync, UserUtils userUtils) {
        sync.userUtils = userUtils;
    }

    /**
     * Android Resources for the Sync; the reference itself is stored, so the same instance is
     * shared.
     */
    public static void inject(Sync sync, Resources res) {
        sync.res = res;
    }
}
