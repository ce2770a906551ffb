/*
 * Runs a full sync of every object type for one account as a WorkManager job on the IO dispatcher.
 * The account name comes from the "extra_account" input; if no account matches, work tagged for
 * that name is cancelled and the worker still reports success. Otherwise it starts the sync and
 * suspends until its job finishes.
 */
package com.solnonia.vtlib.work.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope

class SyncWorker(
    appContext: Context,
    private val accountGeneral: AccountHelper,
    private val syncHelper: SyncHelper,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        val tag: String = SyncWorker::class.java.simpleName

        /**
         * taskNameFor joins this with an account name, so "demo" gives the tag
         * TASK_PERFORM_SYNC_demo that the cancel below targets.
         */
        var taskName = "TASK_PERFORM_SYNC"
            private set

        /**
         * Returns a [taskName] and [accountName] specific identifier for this worker
         */
        fun taskNameFor(accountName: String): String = taskName + "_" + accountName
    }

    private val dispatcher = Dispatchers.IO
    override val coroutineContext: CoroutineDispatcher
        get() = dispatcher

    override suspend fun doWork() = coroutineScope {
        // A missing input becomes an empty name, which goes through the same account lookup.
        val accountName = inputData.getString("extra_account") ?: ""
        val account = accountGeneral.getAccountByName(accountName)

        if (account == null) {
            // No account for this name: cancel this task completely
            WorkManager.getInstance().cancelAllWorkByTag(taskNameFor(accountName))
            Log.e(tag, "Sync called without an account")
            return@coroutineScope Result.success()
        }

        val syncObject = syncHelper.startAccountSync(account, SyncObjectType.ALL, RequestType.FULL_SYNC)
        // Joining keeps the worker from reporting success before the sync job completes.
        syncObject.job.join()

        Result.success()
    }
}
