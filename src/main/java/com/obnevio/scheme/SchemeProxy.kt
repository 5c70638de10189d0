/*
 * Routes link urls and notification uris into the app. isSupport and isSupportXG let a caller test
 * a url first. startScheme or startXGScheme then bring the app's launch activity forward and,
 * after a fixed delay, open the screen or dialog that the url's prefix selects. Prefix matching is
 * case-sensitive and built from SchemeConst. The flag isFromBrowserScheme is set before each
 * launch, and the account is marked deep-linked only inside the delayed callbacks.
 */
package com.obnevio.scheme

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RequiresApi

import com.evernote.Evernote
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.cospace.util.CoSpaceUtil
import com.obnevio.everconnection.R
import com.obnevio.profile.dialog.ProfileJoinDialog
import com.obnevio.profile.join.ApplyJoinActivity
import com.obnevio.xgpush.common.XgSchemeController

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

open class SchemeProxy : AnkoLogger{

    companion object {
        /**
         * Backing field of the lazily created shared instance. JvmField exposes it to Java as a
         * plain static field, and since it is a var, callers can also assign it.
         */
        @JvmField
        var mInstance : SchemeProxy? = null

        fun getInstance(): SchemeProxy? {
            if (mInstance == null) {
                synchronized(SchemeProxy::class.java) {
                    mInstance = SchemeProxy()
                }
            }
            return mInstance
        }

        /**
         * Query parameter names that startScheme reads from cospace links; GUID supplies the space
         * id.
         */
        const val TIME_STAMP = "timestamp"
        const val CHANNEL = "channel"
        const val GUID = "guid"
        const val KEY = "key"
        const val SPACE_ID = "spaceID"
    }

    /**
     * True only for non-empty urls matching one of the three prefixes that startScheme handles
     * specially. When the current account does not have the China service profile, a toast is
     * shown and every url is rejected.
     */
    fun isSupport(schemeUrl: String) :Boolean{

        info { "the scheme url is: $schemeUrl" }

        return if (TextUtils.isEmpty(schemeUrl)) {
            false
        } else if (!Global.accountManager().account.info().isChinaProfile) {
            ToastUtils.showToast(R.string.dialog_en_account_message_cospace_toast)
            false
        }else {
            schemeUrl.startsWith(SchemeConst.HOST.SCHEME_HOST + SchemeConst.PATH.PROFILE_JOINGROUP, false)
                    || schemeUrl.startsWith(SchemeConst.HOST.SCHEME_HOST_YINXIANGBIJI + SchemeConst.PATH.COSPACE_PERMISSION, false)
                    || schemeUrl.startsWith(SchemeConst.HOST.SCHEME_HOST_YINXIANGBIJI + SchemeConst.PATH.COSPACE_PERMISSION_APPLLY, false)
        }
    }

    /**
     * Case-sensitive prefix test against the full notification prefix. Unlike isSupport, it checks
     * no account profile and shows no toast.
     */
    fun isSupportXG(schemeUrl: String): Boolean {
        return if (TextUtils.isEmpty(schemeUrl)) {
            false
        } else if (schemeUrl.startsWith(SchemeConst.SCHEME_XG, false)) {
            true
        } else {
            false
        }
    }

    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK because there is no
     * calling activity. The url is passed unchanged, possibly null, under the extra key scheme.
     */
    fun launchApplyJoinActivity(schemeUrl: String?) {
        val intent = Intent(Evernote.getEvernoteApplicationContext(), ApplyJoinActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val bundle = Bundle()
        bundle.putString("scheme", schemeUrl)
        intent.putExtras(bundle)
        Evernote.getEvernoteApplicationContext().startActivity(intent)
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun startScheme(schemeUrl: String) {
        if (Log.isLoggable(this.loggerTag, Log.INFO)) {
            info(schemeUrl)
        }

        // Raised before the launch intent is sent, so it is already set when the launched screens
        // start.
        SplashPresenter.isFromBrowserScheme = true

        Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().

                packageManager.getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))

        if (schemeUrl.startsWith(SchemeConst.HOST.SCHEME_HOST + SchemeConst.PATH.PROFILE_JOINGROUP, false)) {
            if (Global.accountManager().isLoggedIn){
                // Posted to the main looper with a 500 ms delay, so the dialog opens after the
                // launch intent has been dispatched.
                Handler(Looper.getMainLooper()).postDelayed(
                        {
                            ProfileJoinDialog.show(schemeUrl)
                            Evernote.setDeepLinked(Global.accountManager().account)
                        }, 500)
            }

            return
        } else if (schemeUrl.startsWith(SchemeConst.HOST.SCHEME_HOST_YINXIANGBIJI + SchemeConst.PATH.COSPACE_PERMISSION, false)
                || schemeUrl.startsWith(SchemeConst.HOST.SCHEME_HOST_YINXIANGBIJI + SchemeConst.PATH.COSPACE_PERMISSION_APPLLY, false)){
            // Waits one second on the main thread. Only onComplete does any work, because timer
            // emits one value and then completes, and errors are ignored.
            Observable.timer(1, TimeUnit.SECONDS).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(AndroidSchedulers.mainThread()).
                    subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onComplete() {
                            // Login is checked when the timer fires, not when the link arrives.
                            if (!Global.accountManager().isLoggedIn)
                                ToastUtils.showToast(R.string.co_space_scheme_unloginin_toast)
                            else {
                                Evernote.setDeepLinked(Global.accountManager().account)
                                val uri = Uri.parse(schemeUrl)
                                var spaceId: String? = null
                                // The contains test is only a substring check on the whole url.
                                // getQueryParameter still returns null when no parameter has that
                                // name, and the empty check below catches that case.
                                if (uri.toString().contains(GUID))
                                    spaceId = uri.getQueryParameter(GUID)

                                // TextUtils.isEmpty treats both null and an empty string as
                                // missing.
                                if (TextUtils.isEmpty(spaceId)) {
                                    ToastUtils.showToast("SpaceId is null")
                                } else {
                                    var timeStamp: String? = null
                                    if (uri.toString().contains(TIME_STAMP))
                                        timeStamp = uri.getQueryParameter(TIME_STAMP)
                                    var key: String? = null
                                    if (uri.toString().contains(KEY))
                                        key = uri.getQueryParameter(KEY)
                                    var channel: String? = null
                                    if (uri.toString().contains(CHANNEL))
                                        channel = uri.getQueryParameter(CHANNEL)
                                        CoSpaceUtil.PermissionUtil
                                                .getInstance()
                                                .showPermissionRequestDialog(spaceId ?: "",
                                                        timeStamp ?: "",
                                                        key ?: "",
                                                        channel ?: "")
                                }
                            }
                        }
                        override fun onNext(t: Any) {}
                        override fun onError(e: Throwable) {}
                    })
            return
        } else {
            try {
                if (Global.accountManager().isLoggedIn){
                    // Any other url shows a fixed notice dialog. The no-argument Handler binds to
                    // the calling thread's looper; on a thread without one the constructor throws,
                    // and the catch only logs it.
                    Handler().postDelayed(
                        {
                            // If no activity is on screen after 500 ms, the dialog is skipped.
                            val activity = Global.visibility().activityOnScreen ?: return@postDelayed
                            val builder = AlertDialog.Builder(activity)
                                    .setPositiveButton(R.string.scheme_dialog_ok) { dialog, _ -> dialog.dismiss() }
                                    .setCancelable(false).setMessage(R.string.scheme_dialog_content)
                            val dialog = builder.create()
                            dialog.show()
                        }, 500)
                }
            } catch (e: Exception) {
                info(e.toString())
            }

            return
        }
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun startXGScheme(schemeUri: Uri) =run {
        val schemeUrl = schemeUri.toString()

        if (schemeUrl.startsWith(SchemeConst.SCHEME_XG, false)) {
            SplashPresenter.isFromBrowserScheme = true
            Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager.getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))
            // 800 ms after the launch, the notification controller handles the uri and the current
            // account is marked deep-linked.
            Handler(Looper.getMainLooper()).postDelayed(
                    {
                        XgSchemeController.handleClickNotifaction(schemeUri)
                        Evernote.setDeepLinked(Global.accountManager().account)
                    }, 800)
        }
    }

}
