package com.evernote.engine.comm

import android.webkit.WebView

import androidx.annotation.CallSuper

import com.evernote.ui.RenderAwareWebViewClient

import ext.android.content.isNightModeEnabled

import timber.log.Timber

/**
 * WebViewClient used by WebViews used to display web content from the CommEngine - adds toggling of dark theme (if necessary).
 */
open class CommEngineWebViewClient : RenderAwareWebViewClient() {

    companion object {
        /**
         * Remove the "darkmode" class from the root "body" element.
         */
        private const val LIGHT_THEME_JS = "const body = document.getElementsByTagName('body')[0]; " +
                "if (body.classList) { " +
                "if (body.classList.contains('darkmode')) { " +
                "body.classList.remove('darkmode'); " +
                "} }"

        /**
         * Add the "darkmode" class to the root "body" element.
         */
        private const val DARK_THEME_JS = "const body = document.getElementsByTagName('body')[0]; " +
                "if (body.classList) { body.classList.add('darkmode'); }"
    }

    @CallSuper
    override fun onPageFinished(view: WebView, url: String) {
        val context = view.context
        val darkMode = context.isNightModeEnabled()
        Timber.d("onPageFinished(): DarkTheme = $darkMode")
        // Runs on every finished page, so the body's darkmode class follows the current night-mode
        // setting on each load. The result callback is null because nothing reads the script's
        // result.
        view.evaluateJavascript(
            if (darkMode)
                DARK_THEME_JS
            else
                LIGHT_THEME_JS,
            null
        )
        super.onPageFinished(view, url)
    }
}
