/*
 * Fetches a winback discount offer for the logged-in account at most once per day and shows it as
 * a full-screen dialog over the current activity. requestWinbackOffer checks the network, the
 * login and the stored request day. It then calls doRequest, which stores the time and sends a GET
 * whose JSON reply Gson parses and hands to onGetDiscountInfo. That step skips an offer whose
 * groupName equals the last one shown, keeps it in mWaitAlertWinbackOfferInfo and tries to show it
 * on the activity now on screen. The pending offer and dialog are shared singleton state, and both
 * are cleared when the dialog is dismissed.
 */
package com.evernote.ui.winback

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.evernote.Evernote
import com.evernote.Preferences
import com.evernote.client.tracker.GATracker
import com.evernote.engine.EngineUrlHelper
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.Utils
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.util.Global
import com.evernote.util.SystemService
import com.evernote.util.TimeUtils
import com.google.gson.Gson
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import timber.log.Timber

/********************************
 * winback offer alert : 召回老用户活动通知
 * 基本处理逻辑
 * 1.每个用户每天请求一次 WINBACK_OFFER_CLIENT_DISCOUNT_URL (保存了userId)
 * 2.response 为 200, discountInfo 不为null, 且groupName与上次弹出的不同时弹出卡片
 * 3.点击跳转对应页面
 *
 *****************************/
object WinbackOfferController {

    /**
     * Preference file name; every key written inside it is first prefixed with the user id by
     * getKeyWithUserTag.
     */
    const val WINBACK_OFFER_PREFE = "winback_offer_prefe"
    const val LAST_REQUEST_WINBACK_OFFER_TIME = "last_request_winback_offer_time"
    /**
     * This key holds the groupName of the last shown offer, not a time; onGetDiscountInfo compares
     * new offers against it.
     */
    const val LAST_ALERT_WINBACK_OFFER_TIME = "last_alert_winback_offer_grade"
    //接口
    const val WINBACK_OFFER_CLIENT_DISCOUNT_URL = "/third/marketing/winBackOffer/clientDiscount"

    /**
     * Pending offer set by onGetDiscountInfo and cleared only by the dialog's dismiss listener;
     * while it is null, alertWinbackOffer does nothing.
     */
    @JvmField
    var mWaitAlertWinbackOfferInfo: WinbackOfferBaseStrategy? = null

    /**
     * Dialog currently built for the offer; while it is non-null, alertWinbackOffer will not build
     * or show another one.
     */
    @JvmField
    var mWinbackOfferDialog: Dialog? = null

    /**
     * 根据Context show dialog
     */
    fun alertWinbackOffer(activity: Activity) {
        if (mWaitAlertWinbackOfferInfo == null) {
            return
        }
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(
                Log.INFO, null, null,
                "WinbackOfferController alert \n discountImageUrl:${mWaitAlertWinbackOfferInfo?.discountImageUrl} \n discountUrl:${mWaitAlertWinbackOfferInfo?.discountUrl}"
            )
        }
        // Only one dialog at a time: a call while a dialog exists neither replaces it nor records
        // the group again.
        if (mWinbackOfferDialog == null) {
            mWinbackOfferDialog = getWinbackOfferDialog(activity)
            // Every dismissal route, whether the close icon, an image click or any other, resets
            // both fields so a later response can show a new offer.
            mWinbackOfferDialog?.setOnDismissListener {
                mWinbackOfferDialog = null
                mWaitAlertWinbackOfferInfo = null
            }
            mWinbackOfferDialog?.show()
            // After tracking, the shown groupName is stored under the user key so later responses
            // with the same group are skipped.
            track("show")
            //防止第二次弹出

            Preferences.writeString(
                WINBACK_OFFER_PREFE,
                getKeyWithUserTag(LAST_ALERT_WINBACK_OFFER_TIME),
                mWaitAlertWinbackOfferInfo?.groupName ?: ""
            )
        }
    }

    fun checkIfAlertWinbackOffer(context: Activity?) {
        if (context == null || context.isFinishing) {
            return
        }
        // No offer is shown over the note editor, but the pending info stays set so a later call
        // can still show it.
        if (context is NewNoteActivity) {
            return
        }
        alertWinbackOffer(context)
    }

    fun checkIfTodayRequested(): Boolean {
        val lastTime = getLastRequestTime()
        // 0 is the default from getLastRequestTime, meaning no request was ever stored for this
        // user.
        return if (lastTime == 0L) {
            false
        } else {
            TimeUtils.isSameDayAs(lastTime)
        }
    }

    fun dismissWinbackOffer() {
        // Does nothing when no dialog exists or it is not showing; dismissing fires the listener
        // set in alertWinbackOffer.
        if (mWinbackOfferDialog?.isShowing == true) {
            mWinbackOfferDialog?.dismiss()
        }
    }


    /**
     * The time is written before sending, so a failed or unparsable request still counts as
     * today's and is not repeated until another day.
     */
    fun doRequest() {
        //记录当前时间
        Preferences.writeLong(
            WINBACK_OFFER_PREFE,
            getKeyWithUserTag(LAST_REQUEST_WINBACK_OFFER_TIME),
            System.currentTimeMillis()
        )
        // The URL is the account's service URL plus the discount path, and the request carries
        // that account's auth cookie.
        HttpRequest.getInstance()
            .get()
            .url(Global.accountManager().account.info().serviceUrl + WINBACK_OFFER_CLIENT_DISCOUNT_URL)
            .header(
                "Cookie",
                Global.cookieUtil().getCookieAuthString(Global.accountManager().account)
            )
            .param("isItunes", "false")
            .enqueue(object : HttpRequestResponse() {
                override fun onFailure(statusCode: Int, errorMsg: String?) {
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "WinbackOfferController onFailure : $errorMsg")
                    }
                }

                override fun onSuccess(statusCode: Int, result: String?) {
                    // Non-200 codes and null or empty bodies are dropped without logging.
                    if (statusCode == 200 && result != null && result.isNotEmpty()) {
                        // Parse errors and anything thrown inside onGetDiscountInfo, including
                        // while building or showing the dialog, are caught and only logged.
                        try {
                            val response: WinbackOfferResponse? =
                                Gson().fromJson(result, WinbackOfferResponse::class.java)
                            onGetDiscountInfo(response)
                        } catch (th: Throwable) {
                            if (Timber.isLoggable(Log.INFO, null)) {
                                Timber.rawLog(Log.INFO, null, null, "WinbackOfferController onFailure : $th")
                            }
                        }
                    }
                }
            })
    }

    /**
     * 存储时需要加上
     */
    fun getKeyWithUserTag(key: String): String {
        // For user id 42, LAST_REQUEST_WINBACK_OFFER_TIME becomes
        // "42_last_request_winback_offer_time", so each account keeps its own request time and
        // shown group.
        return "${Global.accountManager().account.userId}_$key"
    }

    /**
     * 上次弹出的 groupName
     */
    fun getLastAlertGrade(): String? {
        // With the default "", a user who has never seen an offer only matches an incoming
        // groupName that is also empty.
        return Preferences.getStringValue(
            WINBACK_OFFER_PREFE,
            getKeyWithUserTag(LAST_ALERT_WINBACK_OFFER_TIME),
            ""
        )
    }

    fun getLastRequestTime(): Long {
        return Preferences.getLongValue(
            WINBACK_OFFER_PREFE,
            getKeyWithUserTag(LAST_REQUEST_WINBACK_OFFER_TIME),
            0
        )
    }


    /**
     * 获取对于Dialog
     */
    fun getWinbackOfferDialog(context: Activity?): Dialog? {
        // A finishing activity gets null, so alertWinbackOffer leaves mWinbackOfferDialog null and
        // shows nothing.
        if (context == null || context.isFinishing) {
            return null
        }
        val dlg = (Dialog(context))
        val dlgView = SystemService.layoutInflater(context).inflate(
            R.layout.dialog_winback_offer,
            null
        )
        // Uses a half-transparent background in place of the system dim.
        dlg.window?.apply {
            setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The no-title feature must be requested before setContentView adds content to the window.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlg.setContentView(dlgView)
        dlg.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dlgView.findViewById<ImageView>(R.id.iv_winback_offer_dismiss)
            .setOnClickListener {
                dismissWinbackOffer()
            }
        // Copied to a local so the click handler still sees this offer after dismissal clears the
        // field.
        val info = mWaitAlertWinbackOfferInfo
        if (info != null) {
            dlgView.findViewById<AutoFitImageView>(R.id.iv_winback_offer).apply {
                //图片地址为空时显示默认图
                setImg(
                    info.discountImageUrl ?: R.drawable.icon_winback_default,
                    R.drawable.icon_winback_default
                )
                //点击弹出webview
                setOnClickListener {
                    track("click")
                    // Supported deep links open inside the app; any other URL opens in
                    // WebActivity.
                    if (EngineUrlHelper.isSupportedDeepLink(info.discountUrl)) {
                        context.startActivity(
                            EngineUrlHelper.getIntentForDeepLink(
                                Global.accountManager().account,
                                context,
                                info.discountUrl
                            )
                        )
                    } else {
                        context.startActivity(
                            WebActivity.createWebActivityIntent(
                                context,
                                Uri.parse(info.discountUrl),
                                true,
                                true
                            )
                        )
                    }
                    // Dismissing after launching also clears the pending offer through the dismiss
                    // listener.
                    dismissWinbackOffer()
                }
            }
        }
        return dlg
    }

    fun onGetDiscountInfo(response: WinbackOfferResponse?) {
        //data check
        if (response == null) {
            return
        }
        // A null result or null discountInfo returns without changing any state.
        val info = response.result?.discountInfo ?: return
        val lastAlertGroupName: String? = getLastAlertGrade()
        //与上次弹出的grade相同，则不弹窗
        if (lastAlertGroupName != null && info.groupName == lastAlertGroupName) {
            return
        }
        mWaitAlertWinbackOfferInfo = info
        val activityOnScreen =
            Global.visibility().activityOnScreen
        // With no activity on screen, or a finishing activity or the note editor, the offer stays
        // pending until checkIfAlertWinbackOffer is called again.
        checkIfAlertWinbackOffer(activityOnScreen)
    }

    fun requestWinbackOffer() {
        //网络状态
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) { // 联网状态
            return
        }
        //有userId
        if (!Global.accountManager().isLoggedIn) {
            return
        }
        //当天请求过直接返回，否则发出请求
        if (checkIfTodayRequested()) {
            return
        }
        // Only reached when the network is up, a user is logged in, and no request is stored for
        // today.
        doRequest()
    }

    fun track(label: String) {
        val map = HashMap<String, String>()
        // The userid dimension is added only when logged in; otherwise the event goes out with an
        // empty map.
        if (Global.accountManager().isLoggedIn) {
            map["userid"] = Global.accountManager().account.userId.toString()
        }
        GATracker.trackEventWithCustomDimensions(
            "winback_offer",
            "alert_frame",
            label,
            null,
            map
        )
    }

}
