/*
 * Loads a web page in an oversized WebView, grows the view to the page's full height, extracts a
 * clip through injected JavaScript and reports the result to a delegate. Control runs from
 * startClipping to the page load and a first onPageFinished that asks the page for its height.
 * JSBridge.resize then reloads the page at that height, and a second onPageFinished fetches the
 * outerHTML for style sheet processing. After the clipper script is injected, a 500 ms poll waits
 * for the body to stop changing, then clip() runs script that calls back clipDone. JavaScript
 * reaches Kotlin only through the JSBridge object registered under JSBridgeName, and results are
 * posted onto the Handler given to startClipping. mIsClipping and mIsHeightSet gate each stage,
 * and startClipping must come first because it sets that lateinit handler.
 */
package com.obnevio.clipper

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evernote.Evernote
import com.evernote.ui.helper.Utils
import com.evernote.ui.util.EnWebView
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.clipper.bean.ClipBean
import com.obnevio.extensions.evaluateJavaScriptFileStream

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

/**
 * Also a Disposable, so one dispose call tears down both the style sheet handler and the DOM poll
 * timer held in compositeDisposable.
 */
class WebViewClipper : EnWebView, StyleSheetDelegate, Disposable {
    enum class ClipMode {
        FULL_PAGE,
        ARTICLE,
        SELECTION,
        DOCUMENT_URL
    }

    enum class FailureReason {
        NETWORK_UNAVAILABLE,
        CSP_VIOLATE,
        JAVASCRIPT_ERROR,
        HTTP_ERROR
    }

    companion object {
        const val JSBridgeName = "YXJSBridge"
        const val ClipperJavaScriptFileName = "ENSDOMClipper.js"
    }

    /**
     * Supplied by startClipping; WebView callbacks and bridge calls post through it, so any use
     * before startClipping throws UninitializedPropertyAccessException.
     */
    private lateinit var mHandler: Handler
    /**
     * Set by a main-frame load error and cleared on each onPageStarted; while set, onPageFinished
     * stops the pipeline.
     */
    private var mReceivedError: Boolean = false
    private val mRemoteStyleSheetHandler: StyleSheetHandler = StyleSheetHandler(this, this)
    private var mClipMode = ClipMode.FULL_PAGE
    /**
     * Prevents overlapping clips: set by startClipping, cleared by clipDone or clipFailed.
     */
    private var mIsClipping: AtomicBoolean = AtomicBoolean(false)

    var pageTitle: String? = null
    private var mBaseUrl: String? = null
    var delegate: WebViewClipperDelegate? = null

    /**
     * Last bodyLastModified value the poll saw; a reading not greater than this means the DOM
     * stopped changing.
     */
    private var mContentChangeTime: Long = 0
    private var mTimerSubscribe: Disposable? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * False on the first load and true once resize has grown the view, which selects the
     * onPageFinished branch.
     */
    private var mIsHeightSet = false
    private var mClipStartTime = 0L

    init {
        // A 2000 by 10000 pixel minimum lets the page lay out large while the view is off screen;
        // resize later replaces the height.
        minimumWidth = 2000
        minimumHeight = 10000
        bottom = 10000
        right = 2000
        addJavascriptInterface(JSBridge(), JSBridgeName)
        compositeDisposable.add(mRemoteStyleSheetHandler)
        val cookieMgr = CookieManager.getInstance()
        cookieMgr.setAcceptCookie(true)
        settings.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            allowFileAccess = true
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
            defaultTextEncodingName = "utf-8"
            userAgentString = "android"
        }

        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                pageTitle = title
                Timber.i { "onReceivedTitle:" + title }
            }
        }

        webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Timber.i { "onPageFinished url = $url" }

                // A failed main-frame load has already been reported through clipFailed, so the
                // pipeline stops here.
                if (mReceivedError) {
                    return
                }

                if (!mIsClipping.get()) {
                    Timber.i { "Clipping will not continue processing as it stops." }
                    return
                }

                if (mIsHeightSet) {
                    // Taller pages get a longer wait, capped at 10 seconds
                    var delay: Long = this@WebViewClipper.minimumHeight / 10000L

                    // Worked: a view grown to 16500 px gives 1 second; 150000 px gives 15, cut to
                    // 10; under 10000 px integer division gives 0, which becomes 3.
                    if (delay > 10) {
                        delay = 10
                    } else if (delay == 0L) {
                        delay = 3
                    }
                    Timber.i { "prepare fetching source, wait for $delay seconds to fetch source" }
                    mHandler.postDelayed({
                        Timber.i { "start fetching source" }
                        // Cleared before fetching, so the next startClipping on this view goes
                        // through the height step again.
                        mIsHeightSet = false
                        getSourceCode()
                    }, delay * 1000)
                } else {
                    // First pass: after 3 seconds ask the page for its body height; resize reloads
                    // the page and the next onPageFinished takes the branch above.
                    mHandler.postDelayed({
                        applyHeightToMatchFullContent()
                    }, 3000)
                    Timber.i { "height is not set, get height through javascript and wait for next time to clip." }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Timber.i { "onPageStarted" }
                mReceivedError = false
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Timber.i { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) "onReceivedError reason:${error?.errorCode}, " +
                    "description: ${error?.description}, error:$error" else "onReceivedError :$error" }

                // Errors with codes -6 and -1 are ignored and never fail the clip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null &&
                    (error.errorCode == -6 || error.errorCode == -1)) {
                    return
                }

                // Subresource failures are ignored; a null request does not compare equal to
                // false, so it counts as a main-frame error.
                if (request?.isForMainFrame == false) {
                    return
                }

                mReceivedError = true
                clipFailed(FailureReason.HTTP_ERROR)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }
        }
    }

    constructor(ctx: Context): super(ctx)
    constructor(ctx: Context, attrs: AttributeSet): super(ctx, attrs)

    private fun getSourceCode() {
        // The page's full HTML goes to JSBridge.setSourceCode.
        loadUrl("javascript:($JSBridgeName.setSourceCode(document.documentElement.outerHTML));")
    }

    fun checkIfDOMChangeComplete() {
        Timber.i { "checkIfDOMChangeComplete start" }
        // evaluateJavascript returns JSON text, so a number arrives as text such as "1700", while
        // "null" fails toFloat and is only logged.
        evaluateJSCommand("bodyLastModified") { result ->
            try {
                val bodyModified = result.toFloat().toLong()
                Timber.i { "checking whether dom change has completed at $bodyModified" }
                // Worked: one tick reads 1700 and stores it; if the next also reads 1700, 1700 <=
                // 1700 stops the timer and clips. A first tick compares against 0, so it only
                // stores.
                if (bodyModified <= mContentChangeTime) {
                    compositeDisposable.remove(mTimerSubscribe!!)
                    mTimerSubscribe?.dispose()
                    clip()
                    return@evaluateJSCommand
                }
                mContentChangeTime = bodyModified
            } catch (e: Exception) {
                Timber.log(Log.ERROR, null, e, null)
            }
        }
    }

    fun startObservingDOMChange() {
        evaluateJSCommand("startDOMChangeTimer()")
        // Ticks every 500 ms on the main thread until checkIfDOMChangeComplete disposes this
        // subscription.
        mTimerSubscribe = Observable.interval(500, TimeUnit.MILLISECONDS)
            .timeInterval()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                checkIfDOMChangeComplete()
            }
        mTimerSubscribe?.let { compositeDisposable.add(it) }
    }

    fun applyHeightToMatchFullContent() {
        Timber.i { "applyHeightToMatchFullContent" }
        // The page reports its CSS height back through JSBridge.resize.
        loadUrl("javascript:$JSBridgeName.resize(document.body.getBoundingClientRect().height)")
    }

    /**
     * JavaScript calls these methods on a WebView background thread, so state changes and delegate
     * calls are posted onto mHandler.
     */
    inner class JSBridge {
        @JavascriptInterface
        fun resize(height: Float) {
            mHandler.post {
                if (!mIsHeightSet) {
                    Timber.i { "webPage's height is $height" }
                    // CSS pixels are scaled by screen density and doubled: a 3000 px body at
                    // density 2.75 gives 16500 px.
                    val h = (height * Evernote.getEvernoteApplicationContext().resources.displayMetrics.density * 2).toInt()
                    minimumHeight = h
                    bottom = h
                    mIsHeightSet = true
                    Timber.i { "done resizing webView's height to $h" }

                    // Reloading lays the page out again at the new height; that load's
                    // onPageFinished then sees mIsHeightSet true.
                    if (!TextUtils.isEmpty(originalUrl)) {
                        originalUrl?.let { loadUrl(it) }
                    }
                }
            }
        }

        @JavascriptInterface
        fun setSourceCode(html: String) {
            // The result returns through didFinishProcessRemoteStyleSheets below.
            mRemoteStyleSheetHandler.processRemoteStyleSheets(html, mBaseUrl)
        }

        @JavascriptInterface
        fun clipDone(html: String) {
            try {
                // The clipper script's return value is JSON matching ClipBean; a parse error
                // reports JAVASCRIPT_ERROR instead of completion.
                val clipBean = Gson().fromJson(html, ClipBean::class.java)
                // Milliseconds since clip(); 4230 ms is logged as 4.23 seconds.
                val cost = (System.currentTimeMillis() - mClipStartTime).toFloat()
                Timber.i { "finish clipping article [${clipBean.title}, ${clipBean.baseURL}], images:${clipBean.imageSources?.size}, it costs ${String.format("%.2f", cost / 1000)} seconds" }
                mHandler.post({
                    delegate?.clipComplete(clipBean, mClipMode)
                })
            } catch (e: Exception) {
                Timber.log(Log.ERROR, null, e, null)
                clipFailed(FailureReason.JAVASCRIPT_ERROR)
            } finally {
                // Runs on success and failure alike, so a new startClipping is accepted
                // afterwards.
                mIsClipping.set(false)
                mClipStartTime = 0
            }
        }

        @JavascriptInterface
        fun log(msg: String?) {
            msg?.let {
                Timber.i { it }
            }
        }
    }

    fun isDebugBuild(): Boolean {
        return Global.features().isDevBuild
    }

    override fun didFinishProcessRemoteStyleSheets(failed: Boolean) {
        if (!failed) {
            val assets = Evernote.getEvernoteApplicationContext().assets
            // Injects the clipper script from the app assets; DOM polling begins only if it loads
            // without error.
            evaluateJavaScriptFileStream(assets, ClipperJavaScriptFileName) { _: String?, error: Throwable? ->
                error?.let {
                    Timber.log(Log.ERROR, null, it, null)
                    clipFailed(FailureReason.JAVASCRIPT_ERROR)
                }
                if (error == null) {
                    startObservingDOMChange()
                }
            }
        } else {
            clipFailed(FailureReason.HTTP_ERROR)
        }
    }

    override fun dispose() {
        compositeDisposable.dispose()
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed
    }

    /**
     * For a path "/news/a.html", splitting on "/" gives "", "news", "a.html", so the result is
     * protocol, "://", host, "/news"; an empty path yields one element and only protocol and host.
     */
    fun getBaseUrl(urlString: String): String {
        val url = URL(urlString)
        val list = url.path.split("/")
        return if (list.size > 1) {
            url.protocol + "://" + url.host + "/" + list[1]
        } else {
            url.protocol + "://" + url.host
        }
    }

    fun evaluateJSCommand(command: String, callback: ((String) -> Unit)? = null) {
        // Each command is evaluated as a member of the page's extension object; with no callback
        // the result is discarded.
        evaluateJavascript("extension.$command", callback?.let { value ->
            ValueCallback<String> { onReceiveValue ->
                value(onReceiveValue)
            }
        })
    }

    fun clip() {
        Timber.i { "start clipping... mClipMode = $mClipMode" }
        mClipStartTime = System.currentTimeMillis()
        when (mClipMode) {
            ClipMode.FULL_PAGE -> {
                clipFullPage()
            }
            ClipMode.ARTICLE -> {
                clipArticle()
            }
            ClipMode.SELECTION -> {
                clipSelection()
            }
            ClipMode.DOCUMENT_URL -> {
                clipDocumentURL()
            }
        }
    }

    fun executeClipCommand(command: String) {
        // The script's return value goes straight to JSBridge.clipDone, which finishes the clip.
        loadUrl("javascript:($JSBridgeName.clipDone(extension.$command));")
    }

    fun clipFullPage() {
        executeClipCommand("clipFullPage()")
    }

    fun clipArticle() {
        executeClipCommand("clipArticle()")
    }

    fun clipSelection() {
        executeClipCommand("clipSelection()")
    }

    fun clipDocumentURL() {
        executeClipCommand("clipDocumentURL()")
    }

    fun clipFailed(reason: FailureReason) {
        // Posted so the delegate runs on the caller's handler; a delegate exception is rethrown
        // there as IllegalStateException by error, while finally still clears mIsClipping.
        mHandler.post {
            try {
                delegate?.clipFailed(reason, pageTitle)
            } catch (e: Exception) {
                error(e)
            } finally {
                mIsClipping.set(false)
            }
        }
    }

    //region PUBLIC INTERFACES
    fun startClipping(url: String, handler: Handler, mode: ClipMode = ClipMode.FULL_PAGE) {
        assert(Looper.myLooper() == Looper.getMainLooper())
        // Set before the network check so clipFailed can post its report.
        mHandler = handler

        if (Utils.isNetworkUnreachable(context)) {
            Timber.i { "unable to clip as the network is unavailable" }
            clipFailed(FailureReason.NETWORK_UNAVAILABLE)
            return
        }

        // A second call while a clip is running is dropped without any callback.
        if (!mIsClipping.compareAndSet(false, true)) {
            return
        }

        mClipMode = mode
        mBaseUrl = url
        Timber.i { "clipping base url is $mBaseUrl" }
        loadUrl(url)
    }
    //endregion
}
