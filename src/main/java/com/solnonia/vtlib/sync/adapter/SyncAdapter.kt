/*
 * Runs one account sync on the system's sync thread. onPerformSync reads the request and object
 * types from the extras and builds one ServerRequestParams from them. It passes those params, with
 * the account, to each SyncHandler in a fixed order. Dependencies come from the application's
 * component when the adapter is built, so VtApplication must already exist. The first handler that
 * throws ends the whole pass, which is recorded as an I/O error in the SyncResult.
 */
package com.solnonia.vtlib.sync.adapter

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.TerminalMapper
import com.solnonia.vtlib.provider.dao.UserDbHelper
import com.solnonia.vtlib.sync.AccountPropertySync
import com.solnonia.vtlib.sync.AssetSync
import com.solnonia.vtlib.sync.DriverCalcSync
import com.solnonia.vtlib.sync.DriverDailyDocumentSync
import com.solnonia.vtlib.sync.DriverDailySync
import com.solnonia.vtlib.sync.DriverHistorySync
import com.solnonia.vtlib.sync.DvirFormSync
import com.solnonia.vtlib.sync.DvirFormTemplateSync
import com.solnonia.vtlib.sync.DvirSync
import com.solnonia.vtlib.sync.EldMalfunctionSync
import com.solnonia.vtlib.sync.JobSiteSync
import com.solnonia.vtlib.sync.SyncHandler
import com.solnonia.vtlib.sync.TerminalSync
import com.solnonia.vtlib.sync.UserPreferenceSync
import com.solnonia.vtlib.sync.UserSync
import com.solnonia.vtlib.sync.WorkOrderSync
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.ServerRequestParams
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AssetStatusSync
import com.solnonia.vtlib.util.UserUtils
import javax.inject.Inject

/**
 * The account's sync adapter (the system's legacy sync path; the app itself syncs through
 * SyncHelper and SyncWorker). It runs the handlers in the same order as Sync, for the object and
 * request type given in the extras ("objectType", "requestType"), all and incremental by default.
 */
class SyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {

    @Inject lateinit var accountHelper: AccountHelper
    @Inject lateinit var accountPropertySync: AccountPropertySync
    @Inject lateinit var accountPropertyUtil: AccountPropertyReader
    @Inject lateinit var assetStatusSync: AssetStatusSync
    @Inject lateinit var assetSync: AssetSync
    @Inject lateinit var devicePreferences: VtDevicePreferences
    @Inject lateinit var driverCalcSync: DriverCalcSync
    @Inject lateinit var driverDailyDocumentSync: DriverDailyDocumentSync
    @Inject lateinit var driverDailySync: DriverDailySync
    @Inject lateinit var driverHistorySync: DriverHistorySync
    @Inject lateinit var dvirFormHistorySync: DvirFormSync
    @Inject lateinit var dvirFormTemplateSync: DvirFormTemplateSync
    @Inject lateinit var dvirSync: DvirSync
    @Inject lateinit var eldMalfunctionSync: EldMalfunctionSync
    @Inject lateinit var jobSiteSync: JobSiteSync
    @Inject lateinit var resources: Resources
    @Inject lateinit var terminalDbHelper: TerminalMapper
    @Inject lateinit var terminalSync: TerminalSync
    @Inject lateinit var userDbHelper: UserDbHelper
    @Inject lateinit var userPreferenceSync: UserPreferenceSync
    @Inject lateinit var userSync: UserSync
    @Inject lateinit var userUtils: UserUtils
    @Inject lateinit var workOrderSync: WorkOrderSync

    init {
        // Injection runs in the constructor, so every field is set before the system can call
        // onPerformSync.
        VtApplication.instance.appComponent.inject(this)
    }

    override fun onPerformSync(account: Account, extras: Bundle, authority: String, provider: ContentProviderClient, syncResult: SyncResult) {
        // When fromString gives null for the extra, the request falls back to an incremental sync.
        val requestType = RequestType.fromString(extras.getString("requestType")) ?: RequestType.INCREMENTAL_SYNC
        // A missing objectType skips the lookup, and an unmatched one gets null from fromString;
        // either way ALL is used. Matching ignores case and accepts the server name or the
        // constant name, so "driverCalc" and "DRIVER_CALC" both give DRIVER_CALC.
        val objectType = extras.getString("objectType")?.let { SyncObjectType.fromString(it) } ?: SyncObjectType.ALL
        val params = ServerRequestParams(requestType, objectType)
        // Handlers run one after another in exactly this order, and each gets the same account and
        // params.
        val handlers: List<SyncHandler> = listOf(accountPropertySync, terminalSync, userSync, dvirFormTemplateSync, assetSync,
                dvirFormHistorySync, dvirSync, driverDailySync, driverDailyDocumentSync, driverHistorySync, driverCalcSync,
                eldMalfunctionSync, userPreferenceSync, jobSiteSync, workOrderSync)
        for (handler in handlers) {
            try {
                handler.runSync(account, params)
            } catch (e: Exception) {
                // The log names the failed handler by its resource type and includes the
                // exception.
                Log.e(SyncAdapter::class.java.simpleName, "Sync of ${handler.resourceType} failed", e)
                // A counted I/O exception marks the result as a soft error, which the sync manager
                // retries with back-off. The return also skips every handler after the one that
                // failed.
                syncResult.stats.numIoExceptions++
                return
            }
        }
    }
}
