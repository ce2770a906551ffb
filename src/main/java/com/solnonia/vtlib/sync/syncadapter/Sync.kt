/*
 * Runs one account sync request. Construction fills the injected fields, reads the user's
 * features, preferences and account flags, and fixes an ordered list of sync handlers. performSync
 * first skips deleted users, then fetches an auth token and runs each handler in list order.
 * Errors go into one shared SyncResult and a last error code. Listeners get started, progress and
 * finished callbacks on the main dispatcher, and an expedited request stops at the first error.
 */
package com.solnonia.vtlib.sync.syncadapter

import android.accounts.Account
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Context
import android.content.SyncResult
import android.content.res.Resources
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.exceptions.DataAccessException
import com.solnonia.vtlib.exceptions.ErrorCode
import com.solnonia.vtlib.exceptions.TransactionException
import com.solnonia.vtlib.exceptions.TransactionTimeoutException
import com.solnonia.vtlib.exceptions.VtInterruptedException
import com.solnonia.vtlib.exceptions.VtIoException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.exceptions.VtTimeoutException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.model.impl.VtFeature
import com.solnonia.vtlib.preferences.UserPreferenceDataStore
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.UserDbHelper
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider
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
import com.solnonia.vtlib.sync.VbusDataSync
import com.solnonia.vtlib.sync.WorkOrderSync
import com.solnonia.vtlib.sync.model.ServerRequestParams
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.isDvirEnabled
import com.solnonia.vtlib.util.extensions.isEldEnabled
import com.solnonia.vtlib.util.extensions.isWorkOrderEnabled
import java.io.IOException
import java.util.EnumSet
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance serves a single request; the SyncRequest's values are copied into fields, and the
 * handler list cannot change after the constructor.
 */
class Sync(
    context: Context,
    userId: Long,
    private val requestId: Long,
    syncRequest: SyncRequest,
    private val syncListeners: Collection<SyncListener>
) {
    companion object;

    private val logTag: String = Sync::class.java.simpleName
    private val account: Account = syncRequest.account
    private val appContext: Context

    /**
     * With an expedited request the handler loop breaks as soon as syncResult reports an error;
     * otherwise every handler runs even after failures.
     */
    private val stopOnError: Boolean = syncRequest.isExpedited
    /**
     * The same key goes to every handler's runSync, so all handlers see the originating request
     * and object type.
     */
    private val syncKey: ServerRequestParams = ServerRequestParams(syncRequest.requestType, syncRequest.objectType)
    /**
     * Holds the request's object type; listeners receive it in the started and finished callbacks.
     */
    private val requestType: SyncObjectType = syncRequest.objectType
    /**
     * Compared against each handler's resourceType by findStartIndex.
     */
    private val objectType: SyncObjectType? = syncRequest.serverObjectType

    private val syncTasks: List<SyncHandler>
    /**
     * Shared across all handlers and never reset, so its counts accumulate over the whole run;
     * once any handler fails, hasError stays true for the rest of the loop.
     */
    private val syncResult: SyncResult = SyncResult()

    private val enabledFeatures: EnumSet<VtFeature>
    private val userPreferences: IUserPreferenceUtil
    private val isTeamAccount: Boolean
    private val isDriver: Boolean

    @Inject
    lateinit var accountPropertySync: AccountPropertySync

    @Inject
    lateinit var assetSync: AssetSync

    @Inject
    lateinit var driverCalcSync: DriverCalcSync

    @Inject
    lateinit var driverDailyDocumentSync: DriverDailyDocumentSync

    @Inject
    lateinit var driverDailySync: DriverDailySync

    @Inject
    lateinit var driverHistorySync: DriverHistorySync

    @Inject
    lateinit var dvirFormRecordSync: DvirFormSync

    @Inject
    lateinit var dvirFormTemplateSync: DvirFormTemplateSync

    @Inject
    lateinit var dvirSync: DvirSync

    @Inject
    lateinit var eldMalfunctionSync: EldMalfunctionSync

    @Inject
    lateinit var jobSiteSync: JobSiteSync

    @Inject
    lateinit var terminalSync: TerminalSync

    @Inject
    lateinit var userPreferenceSync: UserPreferenceSync

    @Inject
    lateinit var userSync: UserSync

    @Inject
    lateinit var vbusDataSync: VbusDataSync

    @Inject
    lateinit var workOrderSync: WorkOrderSync

    @Inject
    lateinit var accountGeneral: AccountHelper

    @Inject
    lateinit var acctPropUtils: AccountPropertyReader

    @Inject
    lateinit var devicePrefs: VtDevicePreferences

    @Inject
    lateinit var syncDbHelper: UserDbHelper

    @Inject
    lateinit var userPrefsDbHelper: UserPreferenceProvider

    @Inject
    lateinit var userUtils: UserUtils

    @Inject
    lateinit var res: Resources

    init {
        // Must come first, because userPrefsDbHelper, userUtils, res, acctPropUtils and
        // accountGeneral are all read in the lines below.
        VtApplication.instance.appComponent.inject(this)
        appContext = context.applicationContext

        val userPrefs = UserPreferenceDataStore(userId, userPrefsDbHelper)
        enabledFeatures = userUtils.getFeatures(userId)
        userPreferences = UserPreferenceUtil(res, acctPropUtils, userPrefs)
        isTeamAccount = accountGeneral.isUnidentifiedDriver(account)
        isDriver = accountGeneral.getUserPermissions(account).contains(UserPermission.PERM_IS_DRIVER)
        // Runs last because buildSyncList reads enabledFeatures, userPreferences, isTeamAccount
        // and isDriver, which are assigned above in declaration order.
        syncTasks = buildSyncList()
    }

    /**
     * List order is execution order. accountPropertySync, userSync and userPreferenceSync are
     * always included. For example, a non-team driver with only ELD enabled and auto-save off gets
     * ten handlers: accountProperty, terminal, user, asset, driverDaily, driverDailyDocument,
     * driverHistory, driverCalc, eldMalfunction and userPreference.
     */
    private fun buildSyncList(): List<SyncHandler> {
        val syncList = ArrayList<SyncHandler>()

        val dvirEnabled = enabledFeatures.isDvirEnabled(devicePrefs)
        val eldEnabled = enabledFeatures.isEldEnabled(devicePrefs)
        val woEnabled = enabledFeatures.isWorkOrderEnabled(devicePrefs)

        syncList.add(accountPropertySync)

        if (eldEnabled) {
            syncList.add(terminalSync)
        }

        syncList.add(userSync)

        if (dvirEnabled) {
            syncList.add(dvirFormTemplateSync)
        }

        // Assets are needed by both ELD and DVIR, but accounts flagged by isUnidentifiedDriver
        // never get this handler.
        if ((eldEnabled || dvirEnabled) && !isTeamAccount) {
            syncList.add(assetSync)
        }

        if (dvirEnabled) {
            syncList.add(dvirFormRecordSync)
        }

        if (dvirEnabled) {
            syncList.add(dvirSync)
        }

        if (isDriver && eldEnabled) {
            syncList.add(driverDailySync)
        }

        if (isDriver && eldEnabled) {
            syncList.add(driverDailyDocumentSync)
        }

        if (isDriver && eldEnabled) {
            syncList.add(driverHistorySync)
        }

        if (isDriver && eldEnabled) {
            syncList.add(driverCalcSync)
        }

        if (isDriver && eldEnabled) {
            syncList.add(eldMalfunctionSync)
        }

        // Depends on the auto-save preference, not on ELD, so a driver without ELD can still sync
        // vbus data.
        if (isDriver && userPreferences.isAutoSaveEnabled) {
            syncList.add(vbusDataSync)
        }

        syncList.add(userPreferenceSync)

        if (woEnabled) {
            syncList.add(jobSiteSync)
        }

        if (woEnabled) {
            syncList.add(workOrderSync)
        }

        return syncList
    }

    /**
     * Emits exactly one finished callback per call, either from the deleted-user check or at the
     * end. The started callback is sent only on the normal path, and it is sent even when token
     * fetching then fails.
     */
    internal suspend fun performSync() {
        if (checkUserInactiveOrDeleted()) {
            return
        }

        // Only reported to listeners; the loop below still starts at index 0 and runs every
        // handler.
        val startIndex = findStartIndex(syncTasks)

        Log.d(logTag, "Begin Sync object: ${syncKey.objectType.servName} type: ${syncKey.requestType}")
        notifyObserversSyncStarted(startIndex)

        // An auth failure code seeds lastErrorCode, so it reaches the finished callback even
        // though no handler runs.
        val (authError, authToken) = fetchAuthToken()
        var lastErrorCode: Int? = authError

        // No handler runs without a token; control falls through to the finished callback.
        if (authToken == null) {
            Log.e(logTag, "Authentication Token is null")
            ++syncResult.stats.numIoExceptions
        } else {
            for (i in syncTasks.indices) {
                val syncTask = syncTasks[i]

                Log.d(
                    logTag, String.format(
                        "starting sync: Account = %s, RequestType = %s, RequestId = %s, IDataSync = %s, ObjectType = %s",
                        account.name,
                        syncKey.requestType.requestName,
                        requestId,
                        syncTask.javaClass.simpleName,
                        syncKey.objectType.servName
                    )
                )

                notifyObserversSyncProgress(syncTask, startIndex, i, "STARTING")
                val errorCode = runDataSync(syncTask)

                // A null result doesn't clear an earlier code. If handler 2 fails with an IO code
                // and handler 5 succeeds, the IO code is the one reported.
                if (errorCode != null) {
                    lastErrorCode = errorCode
                }

                notifyObserversSyncProgress(syncTask, startIndex, i, "FINISHING")

                // SyncResult.hasError counts soft errors such as numIoExceptions as well as hard
                // ones such as numParseExceptions, so any caught failure triggers the break on
                // expedited requests.
                if (syncResult.hasError() && stopOnError) {
                    break
                }
            }
        }

        notifyObserversSyncComplete(lastErrorCode)
    }

    /**
     * withContext suspends the caller until every listener has returned on the main thread, so
     * callbacks keep their order relative to the sync steps.
     */
    private suspend fun notifyObserversSyncStarted(startIndex: Int) {
        withContext(Dispatchers.Main) {
            for (listener in syncListeners) {
                listener.onSyncStarted(requestId, requestType, startIndex)
            }
        }
    }

    /**
     * Called twice per handler, with "STARTING" and "FINISHING". The same syncResult object is
     * passed each time, so listeners see running totals rather than per-handler counts.
     */
    private suspend fun notifyObserversSyncProgress(
        syncTask: SyncHandler,
        startIndex: Int,
        index: Int,
        status: String
    ) {
        withContext(Dispatchers.Main) {
            for (listener in syncListeners) {
                listener.onSyncProgress(
                    requestId,
                    syncTask.resourceType,
                    startIndex,
                    index,
                    syncResult,
                    status
                )
            }
        }
    }

    private suspend fun notifyObserversSyncComplete(lastErrorCode: Int?) {
        Log.d(logTag, "End Sync object: ${syncKey.objectType.servName} type: ${syncKey.requestType}")

        // Finished callbacks also run on the main dispatcher, after the log line, with the shared
        // syncResult and the last error code.
        withContext(Dispatchers.Main) {
            for (listener in syncListeners) {
                listener.onSyncFinished(requestId, requestType, syncResult, lastErrorCode)
            }
        }
    }

    /**
     * A user that cannot be found (null) is treated as active, and the sync goes ahead.
     */
    private suspend fun checkUserInactiveOrDeleted(): Boolean {
        val user = userUtils.getUser(userPreferences.userServerId)

        return if (user != null && user.isDeleted) {
            val message = "User ${account.name} is inactive. Skipped syncing."

            // Listeners receive a finished callback with an empty SyncResult and no error code,
            // and no started callback precedes it.
            notifyObserversSyncComplete(null)

            Log.w(logTag, message)
            ErrorLogger.logMessageToFile(appContext, logTag, message, null)

            true
        } else {
            false
        }
    }

    /**
     * Returns null on success. Each typed exception counts as an IO exception, a soft error.
     * Anything else counts as a parse exception, a hard error, and is sent to Crashlytics. Catch
     * clauses are tried in order, so the generic Exception clause handles only what the typed ones
     * do not.
     */
    private fun runDataSync(syncTask: SyncHandler): Int? {
        var lastErrorCode: Int? = null

        try {
            syncTask.runSync(account, syncKey)
        }
        catch (e: VtTimeoutException) {
            lastErrorCode = e.code.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "Sync VtTimeoutException occurred", e)
            ErrorLogger.logMessage(logTag, "Sync VtTimeoutException occurred", e)
        }
        catch (e: VtInterruptedException) {
            lastErrorCode = e.code.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "Sync VtInterruptedException occurred", e)
            ErrorLogger.logMessage(logTag, "Sync VtInterruptedException occurred", e)
        }
        catch (e: VtIoException) {
            lastErrorCode = e.code.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "Sync VtIoException occurred", e)
            ErrorLogger.logMessage(logTag, "Sync VtIoException occurred", e)
        }
        catch (e: TransactionTimeoutException) {
            lastErrorCode = e.code.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "Sync TransactionTimeoutException occurred", e)
            ErrorLogger.logMessage(logTag, "Sync TransactionTimeoutException occurred", e)
        }
        catch (e: TransactionException) {
            lastErrorCode = e.code.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "Sync TransactionException occurred", e)
            ErrorLogger.logMessage(logTag, "Sync TransactionException occurred", e)
        }
        catch (e: DataAccessException) {
            lastErrorCode = e.code.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "Sync DataAccessException occurred", e)
            ErrorLogger.logMessage(logTag, "Sync DataAccessException occurred", e)
        }
        catch (e: Exception) {
            // No typed code exists here, so UnknownError stands in, and the failure is counted in
            // numParseExceptions rather than numIoExceptions.
            lastErrorCode = ErrorCode.UnknownError.value
            val msg = String.format(
                "An error occurred while syncing %s data for account %s.",
                syncTask.resourceType,
                account.name
            )
            // The wrapper's message names the resource type and the account, so the Crashlytics
            // report shows which handler failed.
            val ve = VtReportErrorException(msg, e)

            Crashlytics.logException(ve)
            ++syncResult.stats.numParseExceptions
            Log.e(logTag, "Sync Unknown Exception occurred", e)
            ErrorLogger.logMessage(logTag, "Sync Unknown Exception occurred", ve)
        }

        return lastErrorCode
    }

    /**
     * Returns an error code and a token, and the token is null whenever an exception was caught.
     * Because notifyAuthFailure is true, AccountManager may post a credentials notification and
     * return null with no exception, which leaves the error code null as well.
     */
    private fun fetchAuthToken(): Pair<Int?, String?> {
        var lastErrorCode: Int? = null
        var authToken: String? = null

        try {
            authToken = accountGeneral.accountManager.blockingGetAuthToken(account, "Full access", true)
        } catch (e: AuthenticatorException) {
            lastErrorCode = ErrorCode.AuthenticationError.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "AuthenticatorException", e)
            ErrorLogger.logMessage(logTag, "Error renewing authentication token during sync", e)
        } catch (e: OperationCanceledException) {
            lastErrorCode = ErrorCode.AuthenticationError.value
            ++syncResult.stats.numIoExceptions
            Log.e(logTag, "OperationCanceledException", e)
            ErrorLogger.logMessage(logTag, "Error renewing authentication token during sync", e)
        } catch (e: IOException) {
            // I/O failures get IoError, which lets listeners tell network trouble apart from
            // AuthenticationError.
            lastErrorCode = ErrorCode.IoError.value
            Log.e(logTag, "IOException", e)
            ++syncResult.stats.numIoExceptions
            ErrorLogger.logMessage(logTag, "Error renewing authentication token during sync", e)
        }

        return Pair(lastErrorCode, authToken)
    }

    // Position just after the task for the requested object type, or the list size if no task handles it
    private fun findStartIndex(syncActivities: List<SyncHandler>): Int {

        // With the ten-handler list from buildSyncList, a match on userSync at index 2 returns 3,
        // and no match returns 10.
        for (i in syncActivities.indices) {
            if (syncActivities[i].resourceType == objectType) {
                return i + 1
            }
        }

        return syncActivities.size
    }
}
