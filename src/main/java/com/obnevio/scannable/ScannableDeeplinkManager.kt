/*
 * Handles scanner deep links for a signed-in user. The link's userId is compared with an MD5 of
 * the current account's user id. On a match, the tier screen opens with the link's offer code; on
 * a mismatch, a dialog offers to switch accounts. Both actions need an on-screen activity, and
 * when there is none, delayUntilActivityVisible polls for one. isFromScannableDeeplink is set on
 * the tier path and consumed by handlePaySuccessful, whose dialog can send the user back to the
 * scanner app.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.net.Uri
import android.os.UserManager
import com.evernote.Evernote
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.tiers.HighestServiceLevelProxy
import com.evernote.util.Global
import com.obnevio.everconnection.R
import com.obnevio.profile.join.ApplyJoinDialogUtils
import com.obnevio.scannable.ScannableConst.DELAY_500_MS
import com.obnevio.scannable.ScannableConst.LAUNCH_YXBJ_DEEPLINK_PREFIX
import com.obnevio.scannable.ScannableConst.PKG_NAME_SCANNER
import com.obnevio.scannable.ScannableConst.RETRY_5_TIMES
import com.obnevio.scannable.ScannableConst.SCANNER_MAIN_ACTIVITY
import com.obnevio.scannable.ScannableConst.SCANNER_QUERY_OFFERCODE
import com.obnevio.scannable.ScannableConst.SCANNER_QUERY_USERID
import com.obnevio.share.utils.ShareUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object ScannableDeeplinkManager {

    /**
     * Set only on the same-account path of handleScannableDeeplink and cleared by
     * handlePaySuccessful, so one link yields at most one pay dialog.
     */
    var isFromScannableDeeplink = false

    // 判断是否是相同账号
    fun isTheSameAccount(targetUserIdString: String): Boolean {
        // The link carries a hashed id, so the local id is hashed the same way and the two strings
        // must match exactly, including case.
        val currentYXAccountMd5 = ShareUtils.getInstance()
                .md5(Global.accountManager().account.userId.toString())
        return currentYXAccountMd5 == targetUserIdString
    }

    fun launchAccountInfo(activity: Activity) {
        val intent = Intent()
        intent.setClass(Evernote.getEvernoteApplicationContext(), EvernotePreferenceActivity::class.java)
        // PreferenceActivity's show-fragment extra, so the settings screen opens directly on the
        // account info fragment.
        intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
        // If the settings activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }

    fun launchTier(activity: Activity, offerCode: String) {
        activity.startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(
                Global.accountManager().account, activity, null, offerCode))
    }

    @JvmOverloads
    fun delayUntilActivityVisible(retry: Int = 0, callback: ActivityVisibleCallback) {
        // Ticks after 500 ms on the main thread and accepts only a non-null activity that is not
        // LandingActivityV7. Retry counts 0 to 5, so there are at most six checks; after the last
        // failure, the callback is dropped without notice.
        Observable
                .timer(DELAY_500_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    val topActivity = Global.visibility().activityOnScreen
                    // Activity 未初始化完成，或者在登录相关的页面
                    if (topActivity != null && topActivity !is LandingActivityV7) {
                        callback.onActivityVisible(topActivity)
                    } else {
                        if (retry < RETRY_5_TIMES) {
                            delayUntilActivityVisible(retry + 1, callback)
                        }
                    }
                }
    }

    fun showInconsistentAccountDialog(topActivity: Activity) {
        // The dialog has an empty title. The positive button opens account info, where the user
        // can switch accounts, and the negative button only closes it.
        ApplyJoinDialogUtils.createBaseDialog(topActivity, "",
                topActivity.getString(R.string.dialog_scanner_inconsistent_account_summary), topActivity.getString(R.string.dialog_scanner_inconsistent_account_btn_switch),
                topActivity.getString(R.string.dialog_scanner_inconsistent_account_btn_cancel),
                { launchAccountInfo(topActivity) },
                { }
        ).apply {
            show()
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getCurrentVersionCode(): Int {
        val packageName = Evernote.getEvernoteApplicationContext().packageName
        // Reads this app's own versionCode; the NameNotFoundException from getPackageInfo
        // propagates to the caller.
        return Evernote.getEvernoteApplicationContext().packageManager.getPackageInfo(packageName, 0).versionCode
    }

    fun showPaySuccessfulDialog(activity: Activity) {
        ApplyJoinDialogUtils.createBaseDialog(activity, "", activity.getString(
                R.string.dialog_scanner_pay_successful),
                activity.getString(R.string.dialog_scanner_pay_successful_btn_back),
                activity.getString(R.string.dialog_scanner_pay_successful_btn_cancel),
                { backToScanner() },
                { }
        ).apply {
            show()
        }
    }

    fun backToScanner() {
        try {
            val context = Evernote.getEvernoteApplicationContext()
            val launcher = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            val manager = context.getSystemService(Context.USER_SERVICE) as UserManager
            // Starts the scanner's main activity in the first profile UserManager returns. Any
            // exception here is printed and otherwise ignored.
            launcher.startMainActivity(ComponentName(PKG_NAME_SCANNER, SCANNER_MAIN_ACTIVITY),
                    manager.userProfiles[0], null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleScannableDeeplink(uri: Uri) {
        // Other links, or a signed-out user, end here with no retry.
        if (!uri.toString().startsWith(LAUNCH_YXBJ_DEEPLINK_PREFIX)) return
        if (!Global.accountManager().isLoggedIn) return

        // Without a userId parameter nothing happens; a missing offerCode becomes an empty string.
        uri.getQueryParameter(SCANNER_QUERY_USERID)?.apply {
            if (isTheSameAccount(this)) {
                val offerCode = uri.getQueryParameter(SCANNER_QUERY_OFFERCODE)
                handleLaunchTier(offerCode ?: "")
                // 跳转 Tier 页打标记
                isFromScannableDeeplink = true
            } else {
                handleInconsistentAccount()
            }
        }
    }

    fun handleInconsistentAccount() {
        (Global.visibility().activityOnScreen)?.let {
            showInconsistentAccountDialog(it)
        } ?: delayUntilActivityVisible { activity -> showInconsistentAccountDialog(activity) }
    }

    fun handleLaunchTier(offerCode: String) {
        (Global.visibility().activityOnScreen)?.let {
            launchTier(it, offerCode)
        } ?: delayUntilActivityVisible { activity -> launchTier(activity, offerCode) }
    }

    fun handlePaySuccessful(activity: Activity) {
        // The flag is reset before the dialog shows, so later calls do nothing until another link
        // sets it.
        if (isFromScannableDeeplink) {
            isFromScannableDeeplink = false
            showPaySuccessfulDialog(activity)
        }
    }

    /**
     * As a fun interface, it lets the lambdas in handleLaunchTier and handleInconsistentAccount be
     * passed as the callback.
     */
    fun interface ActivityVisibleCallback {
        fun onActivityVisible(activity: Activity)
    }

}
