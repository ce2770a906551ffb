/*
 * A Robolectric shadow for WebView, installed through @Config(shadows = HostWebView.class), that
 * keeps the HTML of each file: URL loaded and then reports the page finished to the WebViewClient.
 * lastPage and redirects are static, so every WebView in the test JVM shares them and their values
 * carry over between tests.
 */
package com.solnonia.vtlib.form.dailylog;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's side of WebView.loadUrl (tests that print a log or DVIR to PDF): as Android's WebView does
 * once a page is loaded, a moment later, it tells the page's WebViewClient onPageFinished, on the main thread.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    /**
     * The shadowed WebView, passed back to the client as the view argument of onPageFinished.
     */
    @RealObject
    private WebView webView;

    /** The last page loaded from a file (a log or DVIR printed to PDF), as the WebView read it. */
    public static volatile String lastPage = "";

    /** Pages that redirect, to the page each lands on: as Android's WebView does, the load reports both pages finished. */
    public static final Map<String, String> redirects = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        try {
            // Only file: URLs are read, as UTF-8, and other loads leave the previous page in
            // place; a read failure stores the exception text, so an assertion on the page shows
            // the cause.
            if (url.startsWith("file:")) lastPage = new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8);
        } catch (IOException e) {
            lastPage = e.toString();
        }
        WebViewClient client = getWebViewClient();
        if (client != null) {
            // The redirect target is looked up now on the calling thread, and a load with no
            // client set gets no callbacks.
            String landing = redirects.get(url);
            // A page takes a moment to load: the app has asked for the print result by then.
            new Thread(() -> {
                try { Thread.sleep(200); } catch (InterruptedException ignored) { }
                // After the 200 ms sleep the callbacks are posted to the main looper, so they run
                // only when the test lets that looper run; the landing page's callback follows the
                // requested page's in the same task.
                new Handler(Looper.getMainLooper()).post(() -> {
                    client.onPageFinished(webView, url);
                    if (landing != null) client.onPageFinished(webView, landing);
                });
            }).start();
        }
    }
}
