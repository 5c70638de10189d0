/*
 * Decides whether to show the privacy dialog and shows it. showPrivacyIfNeeded combines a stored
 * agreement flag from checkIsAgree with the remote rule from checkApolloIsNeedShow. Both dialog
 * methods call it, then bump the process-wide refuseCount and pass it to PrivacyDialog.
 */
package com.obnevio.privacy

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.evernote.Evernote
import com.evernote.config.ConfigurationManager
import com.evernote.util.Global
import com.obnevio.utils.SharedPrefGlobalUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import timber.log.Timber

object PrivacyUtil:AnkoLogger {

    /**
     * Only incremented here, before each show, so the first dialog gets 1.
     */
    var refuseCount =0
    /**
     * 检查用户的协议隐私协议是否已经同意
     * @return true 代表已经同意
     * @return false 代表未同意
     */
    @JvmStatic
    fun checkIsAgree():Boolean{
        // runCatching is inline, so return@checkIsAgree exits the function with the
        // profile-specific key for logged-in users; logged-out users fall through to the default
        // key.
        var error = runCatching {
            if (Global.accountManager() != null && Global.accountManager().isLoggedIn){
                return@checkIsAgree if (Global.accountManager().account.info().isChinaProfile) {
                    SharedPrefGlobalUtils.getBoolean(Evernote.getEvernoteApplicationContext(), "sp_privacy_policy_is_agree",false)
                }else {
                    SharedPrefGlobalUtils.getBoolean(Evernote.getEvernoteApplicationContext(), "sp_privacy_policy_is_agree_en",false)
                }
            }
        }.exceptionOrNull()

        // Account lookup failures fall back to the default agreement flag below
        if (null != error) {
            if (Timber.isLoggable(4, null)) {
                Timber.rawLog(4, null, null, "PrivacyUtil check is Agree error,error msg is:${error.message} ")
            }
        }
        return SharedPrefGlobalUtils.getBoolean(Evernote.getEvernoteApplicationContext(), "sp_privacy_policy_is_agree",false)
    }

    /**
     * Rule 1, the default when the config is missing, always shows and 0 never shows; 3 shows only
     * when logged in, while 2 and any other value show only when logged out.
     */
    fun checkApolloIsNeedShow(): Boolean {
        val apolloConfig = ConfigurationManager.getInstance().getConfig("privacy_control_rule", 1);
        info("apolloConfig::${apolloConfig}")
        return when (apolloConfig) {
            1 ->
                true
            2 ->
                !Global.accountManager().isLoggedIn
            3 ->
                Global.accountManager().isLoggedIn
            0 ->
                false
            else ->
                !Global.accountManager().isLoggedIn
        }
    }

    /**
     * Unwraps nested ContextWrapper bases until an Activity appears; reaching a base that is not a
     * wrapper yields null.
     */
    fun getActivity(context: Context): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Returns true only when a dialog was shown, which also needs an Activity that is not
     * finishing; otherwise refuseCount stays unchanged.
     */
    fun privacyDialog(context: Context, listener: IPrivacyAgreeListener):Boolean{
        if (showPrivacyIfNeeded()) {
            val activity = getActivity(context)
            if (activity != null) {
                if (!activity.isFinishing){
                    refuseCount++
                    PrivacyDialog(context, listener, refuseCount).show()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Skips the Activity check that privacyDialog makes and reports nothing back.
     */
    fun showPrivacyDialog(context: Context, listener: IPrivacyAgreeListener) {
        if (showPrivacyIfNeeded()) {
            refuseCount++
            PrivacyDialog(context, listener, refuseCount).show()
        }
    }

    /**
     * Once the user has agreed, the short-circuit means the remote rule is not read.
     */
    fun showPrivacyIfNeeded() = !checkIsAgree() && checkApolloIsNeedShow()

}
