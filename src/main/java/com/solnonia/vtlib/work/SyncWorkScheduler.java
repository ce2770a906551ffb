/*
 * Builds the app's WorkManager workers with their dependencies and schedules the background jobs
 * that use them. createWorker matches the requested worker class name and constructs that worker
 * from the helpers, API clients and providers given to this factory's constructor, reading the
 * push token and a few resource settings at that moment. The nested WorkSchedulerSettings, held in
 * the static scheduler field, enqueues each job under a unique name with a KEEP policy, so
 * repeated calls leave a pending job in place rather than queueing a second copy. The static entry
 * points group those schedule calls for session start, first login, per-account sync and cleanup.
 */
package com.solnonia.vtlib.work;

import android.accounts.AccountManager;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.work.workers.CacheWebPagesWorker;
import com.solnonia.vtlib.work.workers.DeleteOldFilesWorker;
import com.solnonia.vtlib.work.workers.FcmRegistrationWorker;
import com.solnonia.vtlib.work.workers.RemoveAccountTask;
import com.solnonia.vtlib.work.workers.RemoveOldAccountsWorker;
import com.solnonia.vtlib.work.workers.SyncWorker;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class SyncWorkScheduler extends WorkerFactory {

    /**
     * The only WorkSchedulerSettings instance, since its constructor is private; every static
     * entry point below schedules through it.
     */
    public static final WorkSchedulerSettings scheduler = new WorkSchedulerSettings();
    /**
     * Dependencies kept for the factory's lifetime and passed to the workers built in
     * createWorker; devicePrefs is only read there, for the current push token.
     */
    private final AccountHelper accountGeneral;
    private final AccountManager accountManager;
    private final VtDevicePreferences devicePrefs;
    private final MessagingTokenApi messagingTokenApiRequest;
    private final MyUserApi myUserApiRequest;
    private final SyncHelper syncHelper;
    private final RemoveAccountTask removeAccountTask;
    private final WebPageCacheProvider webPageCacheInfoDbHelper;

    /**
     * Called by WorkManager whenever a worker is about to run, so each run gets a new instance
     * built from the current values. A class name that matches none of the five branches returns
     * null, which lets WorkManager fall back to its default reflection-based construction.
     */
    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        ListenableWorker listenableWorker = null;
        if (workerClassName.equals(CacheWebPagesWorker.class.getName())) {
            CacheWebPagesWorker.CacheWebPagesCompanion companion = CacheWebPagesWorker.companion;
            WebPageCacheProvider webPageCacheInfoDbHelper = this.webPageCacheInfoDbHelper;
            listenableWorker = (ListenableWorker) (new CacheWebPagesWorker(appContext, workerParameters, webPageCacheInfoDbHelper));
        } else if (workerClassName.equals(DeleteOldFilesWorker.class.getName())) {
            // Needs no injected dependencies; it reads its settings from the application context.
            listenableWorker = (ListenableWorker) (new DeleteOldFilesWorker(appContext, workerParameters));
        } else if (workerClassName.equals(FcmRegistrationWorker.class.getName())) {
            FcmRegistrationWorker.FcmRegistrationCompanion companion = FcmRegistrationWorker.companion;
            AccountHelper accountHelper = this.accountGeneral;
            AccountManager accountManager = this.accountManager;
            MessagingTokenApi messagingTokenApi = this.messagingTokenApiRequest;
            // The token is read when the worker is created, so a token saved after this point is
            // only sent on a later run.
            String token = devicePrefs.getGcmRegistrationId();
            listenableWorker = (ListenableWorker) (new FcmRegistrationWorker(appContext, workerParameters, accountHelper, accountManager, messagingTokenApi, token));
        } else if (workerClassName.equals(RemoveOldAccountsWorker.class.getName())) {
            RemoveOldAccountsWorker.RemoveOldAccountsCompanion companion = RemoveOldAccountsWorker.companion;
            AccountHelper accountHelper = this.accountGeneral;
            MyUserApi myUserApiRequest = this.myUserApiRequest;
            RemoveAccountTask removeAccountTask = this.removeAccountTask;
            // The inactivity limit in days and the account type come from app resources and stay
            // fixed for this run.
            int numDaysKeepInactiveAccount = appContext.getResources().getInteger(R.integer.num_days_keep_inactive_account);
            String accountType = appContext.getString(R.string.account_type);
            listenableWorker = (ListenableWorker) (new RemoveOldAccountsWorker(appContext, workerParameters, accountHelper, myUserApiRequest, removeAccountTask, numDaysKeepInactiveAccount, accountType));
        } else if (workerClassName.equals(SyncWorker.class.getName())) {
            SyncWorker.Companion companion = SyncWorker.Companion;
            AccountHelper accountHelper = this.accountGeneral;
            SyncHelper syncHelper = this.syncHelper;
            listenableWorker = (ListenableWorker) (new SyncWorker(appContext, accountHelper, syncHelper, workerParameters));
        }

        return listenableWorker;
    }

    public SyncWorkScheduler(AccountHelper accountGeneral, AccountManager accountManager, VtDevicePreferences devicePrefs, MessagingTokenApi messagingTokenApiRequest, MyUserApi myUserApiRequest, SyncHelper syncHelper, RemoveAccountTask removeAccountTask, WebPageCacheProvider webPageCacheInfoDbHelper) {
        super();
        this.accountGeneral = accountGeneral;
        this.accountManager = accountManager;
        this.devicePrefs = devicePrefs;
        this.messagingTokenApiRequest = messagingTokenApiRequest;
        this.myUserApiRequest = myUserApiRequest;
        this.syncHelper = syncHelper;
        this.removeAccountTask = removeAccountTask;
        this.webPageCacheInfoDbHelper = webPageCacheInfoDbHelper;
    }

    /**
     * Enqueue helpers for each background job; each uses a unique work name with KEEP, so if a job
     * under that name is still pending, the new request is dropped.
     */
    public static final class WorkSchedulerSettings {
        public final void scheduleSyncWorker(String accountName) {
            Pair[] pairs = new Pair[]{TuplesKt.to("extra_account", accountName)};
            Data.Builder builder = new Data.Builder();

            // Copies each pair into the input data; with the single pair, the worker's input holds
            // the account name under "extra_account".
            for (Pair pair : pairs) {
                builder.put((String) pair.getFirst(), pair.getSecond());
            }

            Data data = builder.build();
            // The work name is derived from the account name and is also used as the tag, so the
            // job can be looked up or cancelled by either.
            String taskName = SyncWorker.Companion.taskNameFor(accountName);
            Constraints constraints = (new Constraints.Builder()).setRequiredNetworkType(NetworkType.CONNECTED).build();
            // Repeats every 12 hours, and each run is held back until the device has a connected
            // network.
            WorkRequest workRequest = (new PeriodicWorkRequest.Builder(SyncWorker.class, 12L, TimeUnit.HOURS)).addTag(taskName).setInputData(data).setConstraints(constraints).build();
            PeriodicWorkRequest periodicWorkRequest = (PeriodicWorkRequest) workRequest;
            WorkManager.getInstance().enqueueUniquePeriodicWork(taskName, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
        }

        public final void scheduleDeleteOldFiles() {
            // Repeats every 24 hours with a 1-hour flex window, so each run falls in the last hour
            // of its 24-hour period; deleting local files needs no network.
            WorkRequest workRequest = (new PeriodicWorkRequest.Builder(DeleteOldFilesWorker.class, 24L, TimeUnit.HOURS, 1L, TimeUnit.HOURS)).addTag("TASK_DELETE_OLD_FILES").build();
            PeriodicWorkRequest periodicWorkRequest = (PeriodicWorkRequest) workRequest;
            WorkManager.getInstance().enqueueUniquePeriodicWork("TASK_DELETE_OLD_FILES", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
        }

        public final void scheduleCacheWebPagesInterval() {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            // Same 24-hour period and 1-hour flex as the file cleanup, but it needs a connected
            // network because the pages are loaded online.
            WorkRequest workRequest = (new PeriodicWorkRequest.Builder(CacheWebPagesWorker.class, 24L, TimeUnit.HOURS, 1L, TimeUnit.HOURS)).addTag("TASK_CACHE_WEB_PAGES_INTERVAL").setConstraints(constraints).build();
            PeriodicWorkRequest periodicWorkRequest = (PeriodicWorkRequest) workRequest;
            WorkManager.getInstance().enqueueUniquePeriodicWork("TASK_CACHE_WEB_PAGES_INTERVAL", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
        }

        public final void scheduleCacheWebPages() {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            // A one-off refresh under its own unique name, separate from the interval job, so both
            // can be queued at the same time.
            WorkRequest workRequest = (new OneTimeWorkRequest.Builder(CacheWebPagesWorker.class)).addTag("TASK_CACHE_WEB_PAGES_IMMEDIATE").setConstraints(constraints).build();
            OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) workRequest;
            // With ExistingWorkPolicy.KEEP, a second call while this run is still unfinished does
            // nothing; once the run has finished, a new call queues a fresh one.
            WorkManager.getInstance().enqueueUniqueWork("TASK_CACHE_WEB_PAGES_IMMEDIATE", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
        }

        public final void scheduleFcmRegistration() {
            Constraints constraints = (new Constraints.Builder()).setRequiredNetworkType(NetworkType.CONNECTED).build();
            // One-off push token upload under a fixed name, so several callers asking at once
            // still produce a single pending run.
            WorkRequest workRequest = (new OneTimeWorkRequest.Builder(FcmRegistrationWorker.class)).addTag("TASK_GCM_REGISTRATION").setConstraints(constraints).build();
            OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) workRequest;
            WorkManager.getInstance().enqueueUniqueWork("TASK_GCM_REGISTRATION", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
        }

        public final void scheduleRemoveOldAccounts() {
            // Daily account pruning with no network constraint; offline, the worker's server check
            // fails, so an account is removed only if its logout time alone marks it inactive.
            WorkRequest workRequest = (new PeriodicWorkRequest.Builder(RemoveOldAccountsWorker.class, 24L, TimeUnit.HOURS, 1L, TimeUnit.HOURS)).addTag("TASK_REMOVE_OLD_ACCOUNTS").build();
            PeriodicWorkRequest periodicWorkRequest = (PeriodicWorkRequest) workRequest;
            WorkManager.getInstance().enqueueUniquePeriodicWork("TASK_REMOVE_OLD_ACCOUNTS", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
        }

        private WorkSchedulerSettings() {
        }
    }

    /**
     * Queues the one-off FCM registration, which sends the current token for every account whose
     * registration id was cleared.
     */
    public static void enqueueSync() {
        scheduler.scheduleFcmRegistration();
    }

    /**
     * Schedules the periodic housekeeping work (old files, old accounts, web page cache); KEEP
     * leaves work that is already scheduled in place.
     */
    public static void startScheduling() {
        // Covers the same three jobs as scheduleCleanup plus schedulePeriodicSync; because each
        // uses KEEP, calling both sets does not double any job.
        scheduler.scheduleDeleteOldFiles();
        scheduler.scheduleRemoveOldAccounts();
        scheduler.scheduleCacheWebPagesInterval();
    }

    /**
     * Called right after startScheduling at session start, so it cancels nothing that start
     * schedules: it only prunes the records of finished work.
     */
    public static void stopScheduling() {
        WorkManager.getInstance().pruneWork();
    }
    /**
     * Starts the account's own periodic sync.
     */
    public static void startAccountWork(String accountName) {
        scheduler.scheduleSyncWorker(accountName);
    }

    /**
     * First-login work: the push token registration and an immediate web page cache refresh.
     */
    public static void scheduleInitialSync() {
        // Both are one-off unique jobs, so calling this and enqueueSync together still leaves one
        // pending registration.
        scheduler.scheduleFcmRegistration();
        scheduler.scheduleCacheWebPages();
    }

    public static void schedulePeriodicSync() {
        // Only the daily cache job; calling it after startScheduling leaves the job already queued
        // in place.
        scheduler.scheduleCacheWebPagesInterval();
    }

    public static void scheduleCleanup() {
        scheduler.scheduleDeleteOldFiles();
        scheduler.scheduleRemoveOldAccounts();
    }
}
