/*
 * Shows a help web page, whose URL comes from the fragment arguments, inside a swipe-to-refresh
 * container that falls back to a retry panel when loading fails. The fragment is retained, so one
 * WebView and the loadFailed flag outlive view recreation. The WebView is created and loaded once,
 * reparented onto the new activity on later onCreateView calls, attached in onResume, detached in
 * onPause and destroyed in onDestroy. HelpWebViewClient callbacks drive the spinner, the page
 * visibility and the retry panel, and each load first picks cache-only or normal caching from the
 * network state.
 */
package com.solnonia.drivertraq.user_help

import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.BaseFragment

class UserHelpFragment : BaseFragment(), View.OnClickListener , SwipeRefreshLayout.OnRefreshListener{

    private var webView: WebView? = null
    private lateinit var retryWebViewLL: LinearLayout
    private lateinit var webViewPlaceholder: SwipeRefreshLayout
    private var primaryColor: Int = 0
    private lateinit var pageUrl:String
    private var loadFailed = false
    companion object {
        /**
         * The same key is written by newInstance and read back in onCreate, so both must keep
         * using it.
         */
        private var pageUrlArgKey: String = "ARG_HELP_PAGE_URL"
        fun getPageUrlArgKey(): String {
            return pageUrlArgKey
        }
        fun newInstance(url:String): UserHelpFragment {
            val args = Bundle()
            args.putString(getPageUrlArgKey(),url)
            val fragment = UserHelpFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its WebView and loadFailed, across configuration changes, so
        // that onCreateView can reuse a page that is already loaded.
        retainInstance = true
        pageUrl = arguments?.getString(pageUrlArgKey) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_help_and_support, container, false)
        retryWebViewLL=v.findViewById(R.id.llRetryWebView)
        val myTypeValue = TypedValue()
        // Resolves the theme's primary colour to a raw colour value, which is used as the refresh
        // spinner's background.
        requireActivity().theme.resolveAttribute(R.attr.colorPrimary, myTypeValue, true)
        primaryColor = myTypeValue.data

        webViewPlaceholder=v.findViewById(R.id.webViewPlaceholder)
        webViewPlaceholder.setProgressBackgroundColorSchemeColor(primaryColor)
        webViewPlaceholder.setColorSchemeResources(android.R.color.white)
        webViewPlaceholder.setOnRefreshListener(this);
        val btnRetry: Button = v.findViewById(R.id.btnRetry)
        btnRetry.setOnClickListener(this)

        // Created and loaded once per fragment instance; recreated views reuse this same WebView,
        // moved onto the current activity (its popups need an activity window).
        if (webView == null) {
            webView = WebView(MutableContextWrapper(requireActivity()))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            webView!!.layoutParams = params
            webView!!.webViewClient = HelpWebViewClient()
            webView!!.settings.setAppCacheEnabled(true)
            webView!!.settings.javaScriptEnabled = true

            loadPage()
        } else {
            (webView!!.context as MutableContextWrapper).baseContext = requireActivity()
        }
        // After the view is recreated, this restores the retry panel if the last load failed;
        // otherwise it shows the page container.
        applyRetryVisibility(if (!loadFailed) {
            View.GONE
        } else {
            View.VISIBLE
        })
        return v
    }

    // Serve the page from the cache only, unless a connection is available.
    private fun applyCacheMode() = webView?.settings?.apply {
        // Defaults to cached content only, and switches to normal network loading only when a
        // connection is reported.
        cacheMode = WebSettings.LOAD_CACHE_ONLY
        if (appComponent.networkStatusChecker.isNetworkConnected()) {
            webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT

        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with removeView in onPause, so the retained WebView never still has an old parent
        // when the recreated layout adds it again.
        webViewPlaceholder.addView(webView)
    }

    override fun onPause() {
        super.onPause()
        webViewPlaceholder.removeView(webView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Frees the WebView when the fragment itself ends, and nulling it means a new instance
        // would create a fresh one.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    /**
     * Shows the retry panel and the page container in opposite states, and stops a running refresh
     * spinner whenever the container is hidden.
     */
    private fun applyRetryVisibility(visibility: Int) {
        val webViewVisibility = if (visibility == View.GONE) {
            View.VISIBLE
        } else {
            View.GONE
        }
        retryWebViewLL.visibility = visibility
        webViewPlaceholder.visibility = webViewVisibility
        if (webViewVisibility == View.GONE) {
            if (webViewPlaceholder.isRefreshing){
                webViewPlaceholder.isRefreshing = false
            }
        }
    }

    /**
     * Hiding the page turns the refresh spinner on, and showing it turns the spinner off; for
     * example, GONE means the page is hidden and the spinner runs.
     */
    private fun applyWebViewVisibility(visibility: Int) {
        val isSpinnerActive = visibility == View.GONE
        webView?.visibility = visibility
        webViewPlaceholder.isRefreshing = isSpinnerActive
    }

    private fun loadPage() {
        // The cache mode must be set before loadUrl so that the current network state applies to
        // this load.
        applyCacheMode()
        webView?.loadUrl(pageUrl)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnRetry ->{
                // Hides the retry panel first so the page container and spinner are visible while
                // the reload starts.
                applyRetryVisibility(View.GONE)
                loadPage()
            }
        }
    }

    private inner class HelpWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            applyWebViewVisibility(View.GONE)
            // Clears the failure from an earlier load so this load can show its page when it
            // finishes.
            loadFailed = false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // A load that reported an error keeps the page hidden behind the retry panel even
            // after it finishes.
            if (!loadFailed) {
                applyWebViewVisibility(View.VISIBLE)
            }
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            loadFailed = true
            applyRetryVisibility(View.VISIBLE)
        }

        /**
         * A certificate problem is handled like any other load failure, and the retry panel is
         * shown.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            loadFailed = true
            applyRetryVisibility(View.VISIBLE)
        }
    }

    override fun onRefresh() {
        // Swipe-to-refresh reloads the same URL and rechecks connectivity for the cache mode.
        loadPage()
    }
}
