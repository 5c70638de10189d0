/*
 * Applies one shared setup to a WebView. It hides the scrollbars, raises the renderer priority on
 * API 26 and later, and sets the background color. Outside the layout editor it also turns on
 * JavaScript, pinch zoom without on-screen controls, DOM storage, the database, an app cache in
 * the app cache directory, mixed-content compatibility and file access. In every case it then
 * installs the chrome client and LightNoteWebViewClient and moves focus.
 */
package com.obnevio.everconnection.quicknote.editor

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import com.evernote.android.ce.webview.CeWebChromeClient
import com.evernote.util.Global
import com.obnevio.everconnection.R

object WebViewCommonSetting {


    @SuppressLint("SetJavaScriptEnabled")
    fun set(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        // setRendererPriorityPolicy exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRenderPriority(webView)
        }

        webView.run {
            setBackgroundColor(resources.getColor(R.color.ce_background))
            setVerticalScrollbarOverlay(true)
            // In a layout editor preview this block is skipped, so only the scrollbars,
            // background, clients and focus are applied.
            if (!isInEditMode) {
                if (Global.features().isUserInternalBuild) {
                    // Want to be able to get an inspector in Chrome on internal builds.
                    WebView.setWebContentsDebuggingEnabled(true)
                }

                val webSettings = settings
                webSettings.run {
                    javaScriptEnabled = true
                    builtInZoomControls = true
                    displayZoomControls = false
                    domStorageEnabled = true
                    databaseEnabled = true
                    // 8 * 1024 * 1024 = 8,388,608 bytes, that is 8 MB.
                    setAppCacheMaxSize(8 * 1024 * 1024)
                    setAppCachePath(context.applicationContext.cacheDir.absolutePath)
                    setAppCacheEnabled(true)

                    // Compatibility mode lets an HTTPS page load some HTTP subresources, as
                    // WebView defines that mode.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                    setAllowFileAccess(true)
                }
            }

            setWebChromeClient(CeWebChromeClient())
            setWebViewClient(LightNoteWebViewClient())
            clearFocus()
            requestFocus()
        }
    }


    @TargetApi(26)
    fun setRenderPriority(webView: WebView) {
        // Passing false for waivedWhenNotVisible keeps the IMPORTANT priority even while the
        // WebView is not visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }


}
