/*
 * Starts and tracks background syncs for an account and one object type, returning a SyncContext
 * handle for each. Every public start method passes through startSessionSync and startAccountSync
 * into startSync. Under a lock, startSync either returns an already registered SyncContext whose
 * SyncRequest is equal, or creates a lazy coroutine job, registers it under the next counter id
 * and then starts it. Each job runs a Sync on a one-thread dispatcher within a five-minute timeout
 * and removes its own entry when it ends. Cancellations and timeouts reach the shared listener set
 * on the main thread.
 */
package com.solnonia.vtlib.sync.syncadapter

import android.accounts.Account
import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.work.workers.SyncWorker
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.joda.time.Duration

/**
 * The helper holds the registry of running syncs and the listeners, so callers that want duplicate
 * requests merged must share one instance.
 */
class SyncHelper @SuppressLint("UseSparseArrays")
constructor(context: Context, val accountGeneral: AccountHelper) {
    private val tag = SyncHelper::class.java.simpleName
    /**
     * Passed to withTimeoutOrNull as milliseconds, so it is 300000 ms.
     */
    private val syncTimeout = Duration.standardMinutes(5)
    private val appContext: Context = context.applicationContext
    /**
     * Every sync job is dispatched onto the one thread behind this executor.
     */
    private val scope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Guards startSync's lookup, counter increment and insert as one step, so two equal requests
     * arriving together cannot both launch a job.
     */
    private val lock = Any()
    /**
     * Maps request id to its running SyncContext, and each job removes its own entry when it ends.
     * Iterating a synchronizedMap needs a lock on the map itself, which findSyncContext takes.
     */
    private val syncContexts = Collections.synchronizedMap(HashMap<Long, SyncContext>())
    /**
     * Copy-on-write lets the notify loops iterate while other threads add or remove listeners.
     * Adding the same listener twice keeps only one entry.
     */
    private val listeners: CopyOnWriteArraySet<SyncListener> = CopyOnWriteArraySet()
    /**
     * Only incremented inside synchronized(lock), so ids are unique and the first one is 1.
     */
    private var requestCounter: Long = 0L

    fun addListener(listener: SyncListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: SyncListener) {
        listeners.remove(listener)
    }

    /**
     * Alias of addListener.
     */
    fun addSyncListener(listener: SyncListener) = addListener(listener)

    /**
     * Alias of removeListener.
     */
    fun removeSyncListener(listener: SyncListener) = removeListener(listener)

    /**
     * Same as calling startSync directly.
     */
    fun requestSync(syncRequest: SyncRequest): SyncContext = startSync(syncRequest)

    /** Syncs every object type of the session's account. */
    fun requestSync(requestType: RequestType, userSession: IUserSession): SyncContext =
        startSessionSync(userSession, SyncObjectType.ALL, requestType)

    /**
     * Runs exactly the same full sync as requestSync, starting it right away.
     */
    fun scheduleSync(requestType: RequestType, userSession: IUserSession): SyncContext =
        requestSync(requestType, userSession)

    /**
     * Identical to requestSync and scheduleSync.
     */
    fun startIncrementalSync(requestType: RequestType, userSession: IUserSession): SyncContext =
        requestSync(requestType, userSession)

    /**
     * Both this and syncJobSiteChanges start the same JOB_SITE sync.
     */
    fun syncJobSites(requestType: RequestType, userSession: IUserSession): SyncContext =
        startJobSiteSync(requestType, userSession)

    fun syncJobSiteChanges(requestType: RequestType, userSession: IUserSession): SyncContext =
        startJobSiteSync(requestType, userSession)

    /** True while any sync of the session's account is registered. */
    fun isSyncing(userSession: IUserSession): Boolean =
        syncContexts.values.toList().any { it.syncRequest.account == userSession.account }

    /**
     * Example: the first request gets id 1, and an equal request made while job 1 is still
     * registered returns that same context. Once job 1 removes its entry, the next equal request
     * gets id 2.
     */
    fun startSync(syncRequest: SyncRequest): SyncContext {
        synchronized(lock) {
            // Matching uses SyncRequest equality, so a request differing in any field that
            // equality compares starts a separate job.
            findSyncContext(syncRequest)?.let { return it }

            requestCounter++

            val newSyncContext =
                SyncContext(requestCounter, syncRequest, launchSyncJob(requestCounter, syncRequest))
            // The entry is registered before the lazy job starts, so the job's own remove at its
            // end always comes after this insert and cannot leave a stale entry.
            syncContexts[requestCounter] = newSyncContext
            // Created with CoroutineStart.LAZY, so nothing runs until this call.
            newSyncContext.job.start()
            return newSyncContext
        }
    }

    private fun startSessionSync(
        userSession: IUserSession,
        objectType: SyncObjectType,
        requestType: RequestType
    ): SyncContext {

        // The sync is keyed on the session's account, not on the session object.
        return startAccountSync(userSession.account, objectType, requestType)
    }

    fun startAccountSync(
        account: Account,
        objectType: SyncObjectType,
        requestType: RequestType
    ): SyncContext {

        // Every sync started through here uses SYNC_NORMAL priority.
        val syncRequest = SyncRequest.Builder()
            .setObjectType(objectType)
            .setAccount(account)
            .setRequestType(requestType)
            .setPriority(SyncMode.SYNC_NORMAL)
            .build()
        return startSync(syncRequest)
    }

    fun startAssetSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.ASSET, requestType)
    }

    fun startDriverCalcSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.DRIVER_CALC, requestType)
    }

    fun startDriverDailySync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.DRIVER_DAILY, requestType)
    }

    fun startDriverDailyDocumentSync(requestType: RequestType,
                                     userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.DRIVER_DAILY_DOCUMENT, requestType)
    }

    fun startDriverHistorySync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.DRIVER_HISTORY, requestType)
    }

    fun startDvirSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.DVIR, requestType)
    }

    fun startEldMalfunctionSync(requestType: RequestType,
                                userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.ELD_MALFUNCTION, requestType)
    }

    fun startDvirFormTemplateSync(requestType: RequestType,
                                  userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.DVIR_FORM_TEMPLATE, requestType)
    }

    fun startJobSiteSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.JOB_SITE, requestType)
    }

    /**
     * Built with only account and JOB_SITE, so it finds a running job only if a registered request
     * is equal to one carrying just these fields.
     */
    fun isJobSiteSyncing(userSession: IUserSession): Boolean {
        return hasSyncContext(SyncRequest.Builder(userSession.account, SyncObjectType.JOB_SITE)
            .build())
    }

    fun startUserSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.USER, requestType)
    }

    fun startAccountPropertySync(requestType: RequestType,
                                 userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.ACCOUNT_PROPERTY, requestType)
    }

    fun startUserPreferenceSync(requestType: RequestType,
                                userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.USER_PREFERENCE, requestType)
    }

    fun startWorkOrderSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.WORK_ORDER, requestType)
    }

    /**
     * Same lookup as isJobSiteSyncing, for WORK_ORDER.
     */
    fun isWorkOrderSyncing(userSession: IUserSession): Boolean{
        return hasSyncContext(SyncRequest.Builder(userSession.account, SyncObjectType.WORK_ORDER).build())
    }

    fun startVbusDataSync(requestType: RequestType, userSession: IUserSession): SyncContext {
        return startSessionSync(userSession, SyncObjectType.VBUS_DATA, requestType)
    }

    // The job is created lazily and started by startSync once it has been registered
    private fun launchSyncJob(requestId: Long, syncRequest: SyncRequest): Job = GlobalScope.launch(scope, CoroutineStart.LAZY) {

        // null means the sync did not finish before the timeout
        val success = withTimeoutOrNull(syncTimeout.millis) {
            // A NumberFormatException thrown from the user-id lookup or from the sync is reported
            // as an invalid user id.
            try {
                val userId = accountGeneral.getUserId(syncRequest.account)
                val sync = Sync(appContext, userId, requestId, syncRequest, listeners)
                sync.performSync()
                // Any block that finishes returns true, including the two handled failures, so
                // only a real timeout yields null.
                true
            } catch (e: NumberFormatException) {
                Log.e(SyncWorker.tag, "Invalid user id for account: " + syncRequest.account.name, e)
                notifyObserversSyncCancelled(requestId, syncRequest)
                true
            } catch (e: IllegalStateException) {
                // The exception is logged only in debug mode, but listeners are always told the
                // sync was cancelled.
                if (VtApplication.instance.appComponent.devicePreferences.isDebugMode) {
                    ErrorLogger.logException(e)
                }
                notifyObserversSyncCancelled(requestId, syncRequest)
                true
            }
        }

        // Runs after completion, a handled failure or a timeout. By the time timeout listeners
        // run, isSyncing already reports false and an equal request would start a new job.
        syncContexts.remove(requestId)

        // Timeout listeners are notified only when withTimeoutOrNull returned null.
        success ?: notifyObserversSyncTimeout(requestId, syncRequest)
    }

    /**
     * Listeners are called on the main thread, so they may touch UI, while this job's thread waits
     * for them.
     */
    private suspend fun notifyObserversSyncCancelled(requestId: Long, syncRequest: SyncRequest) {
        withContext(Dispatchers.Main) {
            for (listener in listeners) {
                listener.onSyncCancelled(requestId, syncRequest.objectType)
            }
        }
    }

    private suspend fun notifyObserversSyncTimeout(requestId: Long, syncRequest: SyncRequest) {
        // Formats the request id, account name and the object type's servName for the log and the
        // error logger.
        val msg = java.lang.String.format(
            "Sync cancelled due to timeout. RequestId: %s, Account: %s, ObjectType: %s", requestId,
            syncRequest.account.name, syncRequest.objectType.servName
        )

        Log.e(tag, msg)
        ErrorLogger.logMessage(tag, msg, null)

        withContext(Dispatchers.Main) {
            for (listener in listeners) {
                listener.onSyncTimeout(requestId, syncRequest.objectType)
            }
        }
    }

    private fun findSyncContext(syncRequest: SyncRequest): SyncContext? {
        // Locks on the map itself, as Collections.synchronizedMap requires for iteration. The scan
        // is linear and returns the first equal request.
        synchronized(syncContexts) {
            for (entry in syncContexts.entries) {
                val syncContext = entry.value

                if (syncContext.syncRequest == syncRequest) {
                    return syncContext
                }
            }
        }

        return null
    }

    private fun hasSyncContext(syncRequest: SyncRequest): Boolean {
        return findSyncContext(syncRequest) != null
    }

    /**
     * This is the handle returned to callers. Its job can be used to wait for or cancel the sync,
     * and equality compares id, request and job together.
     */
    class SyncContext(val requestId: Long, val syncRequest: SyncRequest, val job: Job) {

        override fun toString(): String {
            return "SyncContext(requestId=$requestId, syncRequest=$syncRequest, job=$job)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SyncContext) return false

            if (requestId != other.requestId) return false
            if (syncRequest != other.syncRequest) return false
            if (job != other.job) return false

            return true
        }

        override fun hashCode(): Int {
            var result = requestId.hashCode()
            result = 31 * result + syncRequest.hashCode()
            result = 31 * result + job.hashCode()
            return result
        }
    }

    /**
     * Only SYNC_NORMAL is set anywhere in this class.
     */
    enum class SyncMode {
        SYNC_NORMAL, SYNC_EXPEDITED
    }
}
