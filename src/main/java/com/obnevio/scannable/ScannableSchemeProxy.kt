/*
 * Entry point for incoming scheme links. It accepts only URLs with the scanner prefix and starts
 * this app's launch activity. After 500 ms it passes the link to ScannableDeeplinkManager and
 * records the deep link for the current account.
 */
package com.obnevio.scannable

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.Global
import com.obnevio.scannable.ScannableConst.LAUNCH_YXBJ_DEEPLINK_PREFIX

object ScannableSchemeProxy {

    fun isSupportScannable(schemeUrl: String): Boolean {
        if (TextUtils.isEmpty(schemeUrl)) return false
        if (schemeUrl.startsWith(LAUNCH_YXBJ_DEEPLINK_PREFIX)) {
            return true
        }
        return false
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun startScannableScheme(schemeUri: Uri) {
        if (schemeUri.toString().startsWith(LAUNCH_YXBJ_DEEPLINK_PREFIX)) {
            // Marks the splash flow as started from a browser scheme before the launch activity
            // starts.
            SplashPresenter.isFromBrowserScheme = true

            val context = Evernote.getEvernoteApplicationContext()
            context.startActivity(context.packageManager.getLaunchIntentForPackage(context.packageName))

            // Fixed delay so the launched activity has time to start; handleScannableDeeplink
            // still polls if no activity is visible yet.
            Handler(Looper.getMainLooper()).postDelayed({
                ScannableDeeplinkManager.handleScannableDeeplink(schemeUri)
                Evernote.setDeepLinked(Global.accountManager().account)
            }, 500L)
        }
    }

}
