/*
 * Refreshes the pages the provider returns as expired by loading each one in an off-screen
 * WebView. doWork starts one load per page on the main thread and blocks the worker thread on a
 * CountDownLatch sized to the page count. Each PageLoadClient counts the latch down once when its
 * page finishes. If it saw no error, it also saves the record's new cache times and removes the
 * page's URL from the shared list. The run succeeds only if every page reports back in time and no
 * URL is left; otherwise WorkManager is asked to retry.
 */
package com.solnonia.vtlib.work.workers;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.WebPageCacheInfo;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

public final class CacheWebPagesWorker extends Worker {
    public static final CacheWebPagesCompanion companion = new CacheWebPagesCompanion();
    private static final String logTag = CacheWebPagesWorker.class.getSimpleName();
    private final WebPageCacheProvider webPageCacheInfoDbHelper;

    @Override
    public Result doWork() {
        List<WebPageCacheInfo> expiredPages = webPageCacheInfoDbHelper.getExpired();
        // With no expired pages there is nothing to load, so the run reports success at once.
        if (expiredPages.isEmpty()) {
            return Result.success();
        } else {
            Iterable<WebPageCacheInfo> pages = expiredPages;
            Collection<String> pageUrls = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pages, 10));

            for (WebPageCacheInfo info : pages) {
                pageUrls.add(info.getUrl());
            }

            // Loaded pages remove themselves; whatever remains has failed
            List<String> urls = CollectionsKt.toMutableList(pageUrls);
            // One count per page; if a page's WebView is never created, that page never counts
            // down, and the wait below ends by timeout.
            CountDownLatch countDownLatch = new CountDownLatch(expiredPages.size());

            for (WebPageCacheInfo info : expiredPages) {
                this.cacheWebPage(countDownLatch, info, urls);
            }

            boolean allFinished;
            try {
                // Allows 30 seconds per page: for example, 4 expired pages wait at most 120
                // seconds. False means at least one page did not finish in time.
                allFinished = countDownLatch.await((long) expiredPages.size() * 30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            Result result;
            // Both checks are needed: a page with an error still counts down, so a fully counted
            // latch can leave URLs behind. Because each client removes its URL before counting
            // down, a true await also makes those removals visible here.
            if (allFinished && urls.isEmpty()) {
                result = Result.success();
            } else {
                result = Result.retry();
            }

            return result;
        }
    }

    private final void cacheWebPage(final CountDownLatch countDownLatch, final WebPageCacheInfo cacheInfo, final List<String> failedPages) {
        try {
            // The WebView has to be created on the main thread
            Observable.fromCallable((Callable) (new Callable() {
                public final WebView createWebView() {
                    WebView view = new WebView(CacheWebPagesWorker.this.getApplicationContext());
                    // The AppCache API is gone from the SDK (33+); pages are kept by the WebView HTTP cache.
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    WebSettings settings = view.getSettings();
                    settings.setJavaScriptEnabled(true);
                    // Each WebView gets its own client, so the error and finished flags are per
                    // page, while the latch and URL list are shared by all loads of this run.
                    view.setWebViewClient((WebViewClient) (new CacheWebPagesWorker.PageLoadClient(countDownLatch, cacheInfo, failedPages)));
                    view.loadUrl(cacheInfo.getUrl());
                    return view;
                }

                @Override
                public Object call() {
                    return createWebView();
                }
            })).subscribeOn(AndroidSchedulers.mainThread()).subscribe(view -> { }, e -> Log.e(logTag, "Error Loading WebView", (Throwable) e));
        } catch (AndroidRuntimeException e) {
            // Shown as a short toast only when the exception carries a message; it is logged
            // either way.
            if (e.getMessage() != null) {
                Toast.makeText(this.getApplicationContext(), (CharSequence) e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            Log.e(logTag, "Error Loading WebView", (Throwable) e);
        }

    }

    public static final WebPageCacheProvider getDbHelper(CacheWebPagesWorker worker) {
        return worker.webPageCacheInfoDbHelper;
    }

    public CacheWebPagesWorker(Context appContext, WorkerParameters workerParams, WebPageCacheProvider webPageCacheInfoDbHelper) {
        super(appContext, workerParams);
        this.webPageCacheInfoDbHelper = webPageCacheInfoDbHelper;
    }

    public static final class CacheWebPagesCompanion {
        private CacheWebPagesCompanion() {
        }
    }

    private final class PageLoadClient extends WebViewClient {
        private boolean hasError;
        private boolean finished;
        private final CountDownLatch countDownLatch;
        private final WebPageCacheInfo cacheInfo;
        private final List<String> failedPages;

        /**
         * This callback fires for errors on any resource the page requests, not only the main
         * document, so one failing subresource marks the whole page as failed.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            this.hasError = true;
        }

        /**
         * An HTTP error status of 400 or above, for the page or any of its resources, also counts
         * as a failure.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            this.hasError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once for a load, for example after a redirect. The
            // guard keeps it to one countdown per page, so the latch count matches the page count.
            if (this.finished) {
                return;
            }
            this.finished = true;
            if (!this.hasError) {
                this.cacheInfo.setLastCached(DateTime.now());
                WebPageCacheInfo info = this.cacheInfo;
                // The next cache time is one day after the previous cache timestamp, not after
                // now: a timestamp at 08:00 becomes 08:00 the next day, whenever the page was
                // actually loaded.
                DateTime nextCacheTime = info.getCacheTimestamp().plusDays(1);
                info.setCacheTimestamp(nextCacheTime);
                CacheWebPagesWorker.getDbHelper(CacheWebPagesWorker.this).update((IModel) this.cacheInfo);
                this.failedPages.remove(this.cacheInfo.getUrl());
            }

            this.countDownLatch.countDown();
        }

        public PageLoadClient(CountDownLatch countDownLatch, WebPageCacheInfo cacheInfo, List<String> failedPages) {
            super();
            this.countDownLatch = countDownLatch;
            this.cacheInfo = cacheInfo;
            this.failedPages = failedPages;
        }
    }
}
