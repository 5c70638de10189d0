/*
 * Keeps one process-wide web view that loads the workspace dashboard and can be moved into a
 * fragment's container. A fragment calls attachToFragment, which adds the view hidden into its
 * web_view_container, stores a URL handler and registers lifecycle callbacks. When that fragment's
 * view is destroyed, detachFragment removes the view and clears those references. The web view
 * client shows the container and marks the page as prefetched when a page finishes. It also routes
 * link navigation through the handler and times each page load for debug logging.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.views.NestedWebView
import com.evernote.util.ViewUtil
import com.obnevio.everconnection.R
import io.reactivex.Observable
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Shared web view that preloads the workspace dashboard and is attached to a fragment when shown.
 */
@SuppressLint("SetJavaScriptEnabled")
class WorkspaceDashboardWebView private constructor(context: Context) : NestedWebView(context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: WorkspaceDashboardWebView? = null

        /**
         * Creates the instance under a lock with a double null check on the first call, and
         * returns the same view on later calls whatever context is passed. It is built from the
         * application context, so it holds no activity.
         */
        @MainThread
        fun obtain(context: Context): WorkspaceDashboardWebView {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = WorkspaceDashboardWebView(context.applicationContext)
                    }
                }
            }

            return instance!!
        }
    }

    private var fragment: Fragment? = null
    private var urlHandler: ((Uri) -> Boolean)? = null
    private var webViewContainer: ViewGroup? = null
    /**
     * Set when any page finishes and never reset, so didPrefetch reports whether a page has
     * finished at least once.
     */
    private var didPrefetch: Boolean = false

    /**
     * Detaches only when the destroyed view belongs to the currently attached fragment; other
     * fragments in the same manager are ignored.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment == f) {
                detachFragment(f)
            }
        }
    }

    /**
     * Enables JavaScript, DOM storage and database storage for the dashboard page; the client
     * below is installed once for the life of the shared view.
     */
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        webViewClient = object : WebViewClient() {

            // Replaced at each page start, so resource and finish events are credited to the most
            // recent page.
            private var pageLoadMeasurement: PageLoadMeasurement? = null

            override fun onLoadResource(view: WebView, url: String) {
                pageLoadMeasurement?.onLoadResource()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                pageLoadMeasurement = PageLoadMeasurement(url).also {
                    it.onPageStarted()
                }
            }

            // Shows the container that attachToFragment hid, so an attached fragment reveals the
            // page only after it has loaded.
            override fun onPageFinished(view: WebView, url: String) {
                webViewContainer?.visibility = View.VISIBLE

                pageLoadMeasurement?.onPageFinished()

                didPrefetch = true
            }

            // Returning true stops the WebView from loading the URL itself; with no handler
            // attached, false lets it navigate normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return urlHandler?.invoke(Uri.parse(url)) ?: false
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return urlHandler?.invoke(request.url) ?: false
            }
        }
    }

    /**
     * The fragment's view and fragment manager must both exist, since they are dereferenced with
     * !!.
     */
    fun attachToFragment(fragment: Fragment, urlHandler: (Uri) -> Boolean) {
        this.fragment = fragment
        this.urlHandler = urlHandler

        webViewContainer = fragment.view!!.findViewById(R.id.web_view_container)
        ViewUtil.addView(webViewContainer!!, this, -1, -1)
        // Stays invisible until the client's onPageFinished runs; a page that finished before this
        // attach does not show it again until another page finishes.
        webViewContainer!!.visibility = View.INVISIBLE

        // Non-recursive registration: only fragments directly managed by this manager reach
        // onFragmentViewDestroyed.
        fragment.fragmentManager!!.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)

    }

    /**
     * Undoes attachToFragment: unregisters the callbacks, removes the view from its container and
     * drops the fragment and handler, so the shared view keeps no reference to them. It also
     * clears any touch listener.
     */
    fun detachFragment(fragment: Fragment) {
        fragment.fragmentManager!!.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        webViewContainer?.removeView(this)
        webViewContainer = null
        this.urlHandler = null
        this.fragment = null

        setOnTouchListener(null)
    }

    fun didPrefetch() = didPrefetch

    /**
     * Records wall-clock milliseconds for one page load: its start, its finish and the latest
     * resource request.
     */
    private class PageLoadMeasurement(val url: String) {
        private var start: Long = 0
        private var end: Long = 0
        private var lastResource: Long = 0

        fun onPageStarted() {
            start = System.currentTimeMillis()
        }

        fun onLoadResource() {
            lastResource = System.currentTimeMillis()
        }

        fun onPageFinished() {
            // end is set on the first finish, so repeated finish callbacks for the same page log
            // once. The log reads values three seconds later: with start 1000, end 1800 and
            // lastResource 2500, it prints 800ms and 1500ms.
            if (end > 0) {
                return // We've logged already
            }

            end = System.currentTimeMillis()

            // Log after a 3 second delay.
            Observable.timer(3, TimeUnit.SECONDS)
                .subscribe {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(
                            Log.DEBUG,
                            null,
                            null,
                            "Page loaded ${end - start}ms, resources loaded ${lastResource - start}ms, url $url"
                        )
                    }
                }
        }
    }
}
