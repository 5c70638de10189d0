/*
 * A WebView subclass that configures itself at construction to host the template gallery page,
 * with JavaScript, pinch zoom and a white background.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.android.ce.webview.CeWebChromeClient
import com.evernote.ui.util.EnWebView
import timber.log.Timber

@SuppressLint("SetJavaScriptEnabled")
class TemplateGalleryWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EnWebView(context, attrs, defStyleAttr) {

    init {
        // The WebView package lookup and the renderer priority call both need API 26, so older
        // versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.let {
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "WebView version: ${it.versionName}")
                }
            }
            // Because the second argument is false, the renderer keeps important priority even
            // when the view is not visible.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
        setBackgroundColor(Color.WHITE)
        isVerticalScrollBarEnabled = true
        // Settings are applied only at runtime, not in layout editor previews.
        if (!isInEditMode) {
            settings.apply {
                javaScriptEnabled = true
                // Pinch zoom stays available, while displayZoomControls hides the on-screen zoom
                // buttons.
                builtInZoomControls = true
                displayZoomControls = false
            }
        }
        webChromeClient = CeWebChromeClient()
        // A plain WebViewClient makes links load inside this view instead of being handed to
        // another app.
        webViewClient = WebViewClient()
    }
}
