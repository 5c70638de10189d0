package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import timber.log.Timber

/**
 * WebChromeClient that listens to console messages inside webviews, writing it to our current logging
 * framework.
 */
class CeWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        val message = cm.message()

        // Console levels map to Log priorities; LOG, TIP and any other level are written as INFO.
        val logLevel = when (cm.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> Log.DEBUG
            ConsoleMessage.MessageLevel.ERROR -> Log.ERROR
            ConsoleMessage.MessageLevel.WARNING -> Log.WARN
            else -> Log.INFO
        }

        // Skips the raw write when this priority isn't loggable.
        if (Timber.isLoggable(logLevel, null)) {
            Timber.rawLog(logLevel, null, null, message)
        }

        // return true, we can log it ourselves.
        return true
    }
}
