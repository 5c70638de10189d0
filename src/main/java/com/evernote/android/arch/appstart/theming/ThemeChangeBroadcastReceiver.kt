/*
 * Carries dark theme changes as a broadcast: notifyDarkThemeChange sends an intent with
 * INTENT_FILTER_ACTION and a boolean extra, and each registered receiver handles it in onReceive.
 * The receiver acts only when the intent is non-null and carries the extra, then logs its process
 * at INFO level if Timber allows it.
 */
package com.evernote.android.arch.appstart.theming

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.common.globals.VisibilityTracker
import timber.log.Timber

class ThemeChangeBroadcastReceiver(
    private val process: Process,
    private val visibilityTracker: VisibilityTracker
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null && intent.hasExtra(DARK_THEME_EXTRA)) {
            intent.getBooleanExtra(DARK_THEME_EXTRA, false)
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "Current process $process")
            }
        }
    }

    companion object {
        @VisibleForTesting
        internal const val DARK_THEME_EXTRA = "ThemeChangeBroadcastReceiver.DARK_THEME"

        @JvmStatic
        fun notifyDarkThemeChange(context: Context, isDarkTheme: Boolean) {
            val intent = Intent(INTENT_FILTER_ACTION)
                .putExtra(DARK_THEME_EXTRA, isDarkTheme)
            // The broadcast is implicit, so every receiver registered for the action gets it,
            // including any in the sender's own process.
            context.sendBroadcast(intent)
        }
    }
}
