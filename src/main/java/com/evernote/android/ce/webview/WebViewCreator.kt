package com.evernote.android.ce.webview

import android.webkit.WebView

import io.reactivex.Single

/**
 * Lets callers obtain a WebView asynchronously; WebViewCreatorModule binds it to
 * DefaultWebViewCreator.
 */
interface WebViewCreator {

    /**
     * Returns a newly instantiated WebView, created on the main thread.
     */
    fun createWebView(): Single<WebView>
}
