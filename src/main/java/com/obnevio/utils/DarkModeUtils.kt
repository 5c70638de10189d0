/*
 * Turns two preferences, USE_FOLLOW_SYSTEM and USE_DARK_THEME, into an AppCompat night mode and a
 * "dark" or "light" theme name. Following the system applies only on Android Q and later. Below Q,
 * or when not following the system, USE_DARK_THEME alone decides. showConfirmRestartDialog is the
 * write path: on confirm it stores both preferences, reapplies the mode and relaunches the app.
 */
package com.obnevio.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.everconnection.R
import ext.android.content.isNightModeEnabled

object DarkModeUtils {

    const val DARK = "dark"
    const val LIGHT = "light"

    fun applyCommonDarkLight() {
        if (Pref.USE_DARK_THEME.value) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    fun applyTheme() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            applyCommonDarkLight()
        } else {
            if (Pref.USE_FOLLOW_SYSTEM.value) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                applyCommonDarkLight()
            }
        }
    }

    fun commonDarkLightName(): String {
        return if (Pref.USE_DARK_THEME.value) DARK else LIGHT
    }

    /**
     * Example: on API 28 with follow-system true and dark theme false, the name is light. On API
     * 29 with follow-system true and the system in night mode, it is dark.
     */
    fun getThemeName(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return commonDarkLightName()
        }
        return if (Pref.USE_FOLLOW_SYSTEM.value) {
            if (Evernote.getEvernoteApplicationContext().isNightModeEnabled) DARK else LIGHT
        } else {
            commonDarkLightName()
        }
    }

    fun isDarkMode(): Boolean {
        return getThemeName() == DARK
    }

    fun restartApp(activity: Activity) {

        // Throws if the package has no launch intent. The added flags ask for the existing task to
        // be cleared before the launch.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )
        activity.startActivity(intent)
    }

    fun showConfirmRestartDialog(
        activity: Activity,
        followSystem: Boolean, isDarkMode: Boolean
    ) {
        ENAlertDialogBuilder(activity)
            .setMessage(R.string.dark_mode_restart_app_tip)
            .setPositiveButton(R.string.apply) { _, _ ->
                Pref.USE_FOLLOW_SYSTEM.value = followSystem
                // Both preferences are written before applyTheme because it reads them. Cancel
                // leaves them unchanged.
                Pref.USE_DARK_THEME.value = isDarkMode
                applyTheme()
                restartApp(activity)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->

            }.create().show()
    }
}
