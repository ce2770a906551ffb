/*
 * Signs in with AppRun and runs housekeeping workers built by AppWorkers. Each runs either
 * synchronously through doWork or through startWork while the test pumps the main looper. The
 * first test backdates a file and an account's logout time by 31 days and checks that only the old
 * ones are removed, with a full sync run in between. The second makes a cached page redirect
 * through HostWebView and checks its next cache time. HostWebView.redirects is static, so it is
 * cleared in finally.
 */
package com.solnonia.vtlib.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.form.dailylog.HostWebView;
import com.solnonia.vtlib.model.impl.WebPageCacheInfo;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.util.FileStorageUtils;
import com.solnonia.vtlib.work.workers.CacheWebPagesWorker;
import com.solnonia.vtlib.work.workers.DeleteOldFilesWorker;
import com.solnonia.vtlib.work.workers.RemoveOldAccountsWorker;
import com.solnonia.vtlib.work.workers.SyncWorker;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job 34: the housekeeping workers, made by the app's WorkerFactory, delete old files, remove long-unused accounts and refresh the cached web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class HousekeepingJobTest {

    @Test
    public void workersDeleteOldFilesAndRemoveAnAccountLoggedOutLongAgo() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            // The first signature directory may not exist yet in a fresh run, hence mkdirs.
            File reports = FileStorageUtils.getSignatureDirs(app.app).get(0);
            reports.mkdirs();
            File old = new File(reports, "old.pdf"), recent = new File(reports, "recent.pdf");
            assertTrue(old.createNewFile() && recent.createNewFile());
            // Only old is backdated, by 31 days; recent keeps its creation time, so the worker has
            // to tell the two apart by age.
            old.setLastModified(DateTime.now().minusDays(31).getMillis());
            assertEquals(Result.success(), run(app, DeleteOldFilesWorker.class));
            assertFalse(old.exists());
            assertTrue(recent.exists());

            // The periodic sync (job 31) runs a full sync of the account it is given.
            Data account = new Data.Builder().putString("extra_account", "driver").build();
            assertEquals(Result.success(), runToEnd(app, SyncWorker.class, account)); // the sync tells its listeners on the main thread

            AccountHelper accounts = VtApplication.Companion.getInstance().getAppComponent().getAccountHelper();
            // LAST_LOGOUT_TIME holds epoch milliseconds as a string; setting it 31 days back makes
            // the driver's account due for removal.
            AccountManager.get(app.app).setUserData(accounts.getAccountByName("driver"), "LAST_LOGOUT_TIME",
                    String.valueOf(DateTime.now().minusDays(31).getMillis()));
            assertEquals(Result.success(), run(app, RemoveOldAccountsWorker.class));
            assertNull(accounts.getAccountByName("driver"));
            // The same worker leaves the unidentified driver account in place.
            assertTrue(accounts.getUnidentifiedDriverAccount() != null);
        }
    }

    @Test
    @Config(shadows = {HostAccountManager.class, HostWebView.class})
    public void cachedPageThatRedirectsIsDueAgainOneDayOn() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            // The Help page (one of the cached pages) redirects: its load reports finished twice.
            String help = app.app.getString(R.string.uh_url);
            // Maps the Help URL to itself with a trailing slash, so its load reports finished
            // twice.
            HostWebView.redirects.put(help, help + "/");
            WebPageCacheProvider pages = new WebPageCacheProvider(app.app);
            // The cache time before the run; afterwards it must be exactly one day later, so the
            // double finish advances it once, not twice.
            DateTime due = cacheTimeOf(pages, help);
            assertEquals(Result.success(), runToEnd(app, CacheWebPagesWorker.class, Data.EMPTY)); // the pages load on the main thread
            assertEquals(due.plusDays(1), cacheTimeOf(pages, help));
        } finally {
            HostWebView.redirects.clear();
        }
    }

    // Scans all cached pages for an exact URL match and returns null if there is none.
    private static DateTime cacheTimeOf(WebPageCacheProvider pages, String url) {
        for (Object page : pages.queryAll()) {
            if (((WebPageCacheInfo) page).getUrl().equals(url)) return ((WebPageCacheInfo) page).getCacheTimestamp();
        }
        return null;
    }

    /** Starts the worker as WorkManager does and lets the main thread run until the worker has ended. */
    private static Result runToEnd(AppRun app, Class<? extends ListenableWorker> type, Data input) throws Exception {
        ListenableFuture<Result> work = AppWorkers.create(app.app, type, input).startWork();
        for (long end = System.currentTimeMillis() + 60_000; !work.isDone() && System.currentTimeMillis() < end; ) {
            app.settle(500);
        }
        return work.get(1, TimeUnit.SECONDS);
    }

    // doWork runs on the calling test thread, so this helper suits workers that need no
    // main-thread callbacks.
    private static Result run(AppRun app, Class<? extends Worker> type) {
        return ((Worker) AppWorkers.create(app.app, type, Data.EMPTY)).doWork();
    }
}
