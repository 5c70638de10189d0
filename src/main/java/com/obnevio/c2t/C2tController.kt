/*
 * Exports a note or material to a remote business service, gated first by network, then by account
 * tier, then by a connection query. Tiers other than PRO and PREMIUM get an upsell dialog instead
 * of exporting. Otherwise the user confirms, and the export request is posted while a
 * non-cancelable progress dialog is shown. The response status picks one of four outcomes: success
 * toast and notification, bind reminder, upgrade message, or generic failure. Failure outcomes
 * appear as a dialog on whichever activity is on screen, or as a system notification when none is.
 */
package com.obnevio.c2t

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import com.evernote.Evernote
import com.evernote.client.tracker.GATracker
import com.evernote.edam.type.ServiceLevel
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.Utils
import com.evernote.ui.tiers.HighestServiceLevelProxy
import com.evernote.util.Global
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.retrofit.bean.cospace.CommonResponseBean
import org.jetbrains.anko.alert

object C2tController {

    /**
     * Single shared handle to the progress dialog; set by alertExportingDialog and cleared by
     * dismissExportingDialog, so a later export replaces the stored dialog.
     */
    var mExportingDialog: DialogInterface? = null

    /**
     * Values compared against commonResponse.status in onGetExportResponse; any other status falls
     * through to the generic failure path.
     */
    const val SUCCESS_CODE = 0

    const val EXPORT_ERROR_CODE_UNBIND = 13015

    const val EXPORT_ERROR_CODE_TRIGGER_ET_ACCOUNT_PAYWALL = 13019

    /**
     * Entry point; returns without feedback when the activity is null or finishing or the guid is
     * null or empty, and only shows a toast when the network is unreachable.
     */
    fun handleC2tExportRequest(activity: Activity?, type: Int, guid: String?) {
        if (activity == null || activity.isFinishing || guid.isNullOrEmpty()) return
        if (Utils.isNetworkUnreachable(activity)) {
            ToastUtils.showToast(R.string.generic_communications_error)
            return
        }

        if (shouldAlertPayWallDialog()) {
            alertPayWallDialog(activity, type)
        } else {
            verifyConnection(activity, type, guid)
        }
    }

    // block receives true when no connection exists, false when one exists, null on failure
    fun requestCheckConnection(block: (Boolean?) -> Unit) {
        // The endpoint is resolved from the current account's service URL, so the request goes to
        // whichever service that account belongs to.
        val url =
            "${Global.accountManager()
                    .account
                    .info()
                    .serviceUrl}/third/businessService/business/getConnection"
        HttpRequest.getInstance()
                .post()
                .url(url)
                .param("type", "2")
                .param("source", "1")
                .param("personalAuthToken", Global.accountManager().account.authToken)
                .enqueue(object : HttpRequestResponse() {
                    override fun onSuccess(statusCode: Int, response: String?) {
                        if (response != null) {
                            // If the bean, its data or hasConnection is null, the callback
                            // receives null, which callers treat the same as a network failure.
                            val bean = Gson().fromJson(response, C2tCheckConnectionResponseBean::class.java)
                            val hasConnection = bean?.data?.hasConnection
                            block(hasConnection?.not())
                        } else {
                            block(null)
                        }
                    }

                    override fun onFailure(statusCode: Int, error: String?) {
                        block(null)
                    }
                })
    }

    /**
     * The progress dialog is shown before the request is queued, and both callbacks dismiss it
     * before handling the outcome so it never overlaps a result dialog.
     */
    fun requestExport(activity: Activity, @IntRange(from = 1, to = 3) type: Int, guid: String?) {
        alertExportingDialog(type, activity)
        val url = "${Global.accountManager()
            .account
            .info()
            .serviceUrl}/third/businessService/syncImport"
        HttpRequest.getInstance()
            .post()
            .url(url)
            .param("type", type.toString())
            .param("guid", guid)
            .header("auth", Global.accountManager().account.authToken)
            .enqueue(object : HttpRequestResponse() {
                override fun onSuccess(statusCode: Int, response: String?) {
                    onResultExport()
                    onGetExportResponse(response, type)
                }

                override fun onFailure(statusCode: Int, error: String?) {
                    onResultExport()
                    handleExportFailed(type)
                }
            })
    }

    /**
     * A null or empty body counts as a failure; otherwise the status code alone decides the
     * outcome.
     */
    fun onGetExportResponse(response: String?, type: Int) {
        if (response.isNullOrEmpty()) {
            handleExportFailed(type)
            return
        }

        Gson().fromJson(response, CommonResponseBean::class.java)
            .commonResponse.status.also {
                when (it) {
                    SUCCESS_CODE -> {
                        // Success shows a toast and a notification together, regardless of whether
                        // any page is visible.
                        C2tUtil.trackEvent(if (type.isExportMaterial()) "material_export_success" else "note_export_success", "show")
                        ToastUtils.showToast(R.string.export_success)
                        showNotification(isSuccess = true, type = type)
                    }

                    EXPORT_ERROR_CODE_UNBIND -> {
                        // Unbound account: the bind reminder dialog is shown on the visible
                        // activity, or the same reminder text is posted as a notification.
                        showNotificationIfPageInvisible(type, contentTextRes = R.string.before_export_bind_et_reminder) {
                            alertConnectionDialog(it)
                        }
                    }

                    EXPORT_ERROR_CODE_TRIGGER_ET_ACCOUNT_PAYWALL -> {
                        showNotificationIfPageInvisible(type, contentTextRes = R.string.export_failed_upgrade_et) {
                            alertExportFailedDialog(it, messageRes = R.string.export_failed_upgrade_et)
                            C2tUtil.trackEvent(if (type.isExportMaterial()) "material_export_failed_et_paywall" else "note_export_failed_et_paywall", "show")
                        }
                    }

                    else -> handleExportFailed(type)
                }
            }
    }

    fun onResultExport() {
        dismissExportingDialog()
    }

    /**
     * Generic failure passes a null title, so the dialog has only a message and the notification
     * has no content title.
     */
    fun handleExportFailed(type: Int) {
        showNotificationIfPageInvisible(type, null, R.string.export_failed) {
            alertExportFailedDialog(it, null, R.string.export_failed)
        }
    }

    fun verifyConnection(activity: Activity, type: Int, guid: String) {
        // The same dialog id is shown here and removed in the callback, so the wait indicator
        // covers exactly the connection query.
        activity.safeInvoke { it.betterShowDialog(828) }
        requestCheckConnection { hasConnection ->
            activity.safeInvoke { it.betterRemoveDialog(828) }
            when {
                // The callback value is the inverse of the server's hasConnection, so true means
                // no connection and leads to the bind reminder, while false leads to confirmation;
                // both are skipped if the activity finished or was destroyed during the round
                // trip.
                hasConnection == true -> if (!activity.isFinishing && !activity.isDestroyed) alertConnectionDialog(activity)
                hasConnection == false -> if (!activity.isFinishing && !activity.isDestroyed) alertConfirmExportDialog(activity, type, guid)
                else -> ToastUtils.showToast(R.string.query_failed_retry)
            }
        }
    }

    /**
     * Tracks one paywall event when shown and one per button; Upgrade opens the tier screen for
     * PRO with an offer code derived from type.
     */
    fun alertPayWallDialog(activity: Activity, type: Int) {
        trackPaywall(type, "saw_upsell")
        activity.alert {
            isCancelable = false
            titleResource = R.string.upgrade_unlock_export_data_to_et
            messageResource = R.string.upgrade_professional_export_data_to_et
            positiveButton(R.string.upgrade) {
                trackPaywall(type, "accepted_upsell")
                activity.startActivity(
                    HighestServiceLevelProxy.getTierActivityIntentByUserRegion(
                        Global.accountManager().account,
                        activity,
                        ServiceLevel.PRO,
                        type.getOfferCode()
                    )
                )
            }
            negativeButton(R.string.not_now) {
                trackPaywall(type, "dismissed_upsell")
            }
        }.show()
    }

    /**
     * The same category is used for the show, OK and cancel events; OK starts requestExport and
     * then tracks the click.
     */
    fun alertConfirmExportDialog(activity: Activity, type: Int, guid: String) {
        val isExportMaterial = type.isExportMaterial()
        val category = if (isExportMaterial) "material_confirm_export_prompt" else "note_confirm_export_prompt"
        C2tUtil.trackEvent(category, "show")
        activity.alert {
            isCancelable = false
            titleResource =
                if (isExportMaterial) R.string.confirm_sure_export_material_to_et
                else R.string.confirm_sure_export_note_to_et
            positiveButton(R.string.apply) { requestExport(activity, type, guid); C2tUtil.trackEvent(category, "click_ok") }
            negativeButton(R.string.cancel) {  C2tUtil.trackEvent(category, "click_cancel")}
        }.show()
    }

    fun alertConnectionDialog(activity: Activity) {
        C2tUtil.trackEvent("unbound_prompt", "show")
        activity.alert {
            isCancelable = false
            titleResource = R.string.reminder_word
            messageResource = R.string.before_export_bind_et_reminder
            positiveButton(R.string.got_it) {  }
        }.show()
    }


    /**
     * Hide only dismisses the dialog; the request keeps running, and its result later arrives as a
     * dialog or notification.
     */
    @SuppressLint("InflateParams")
    fun alertExportingDialog(type: Int, activity: Activity) {
        val category =  if (type.isExportMaterial()) "material_exporting_prompt" else "note_exporting_prompt"
        C2tUtil.trackEvent(category, "show")
        mExportingDialog = activity.alert {
            isCancelable = false
            val v = activity.layoutInflater.inflate(R.layout.dialog_c2t_exporting, null)
            v.findViewById<TextView>(R.id.tv_hide).apply {
                setOnClickListener {
                    dismissExportingDialog()
                    C2tUtil.trackEvent(category, "click_hide")
                }
            }
            v.findViewById<TextView>(R.id.tv_content).apply {
                text = Evernote.getEvernoteApplicationContext().getString(R.string.exporting_to_et)
            }
            v.findViewById<TextView>(R.id.tv_num).apply {
                text = Evernote.getEvernoteApplicationContext().getString(R.string.one_in_total)
            }
            customView = v
        }.show()
    }

    /**
     * Clearing the field makes repeated calls, from Hide and then from the request callback,
     * harmless.
     */
    fun dismissExportingDialog() {
        mExportingDialog?.dismiss()
        mExportingDialog = null
    }

    /**
     * Defaults derive from type and isSuccess; for example, type 3 with isSuccess true gives the
     * material title and material success text, while type 1 on failure gives the note title and
     * export_failed text.
     */
    fun showNotification(
        context: Context = Evernote.getEvernoteApplicationContext(),
        isSuccess: Boolean = false,
        type: Int,
        @StringRes contentTileRes: Int? = if (type.isExportMaterial()) R.string.export_material_to_et else R.string.export_note_to_et,
        @StringRes contentTextRes: Int = if (isSuccess) {
            if (type.isExportMaterial()) R.string.export_material_to_et_success else R.string.export_note_to_et_success
        } else {
            R.string.export_failed
        }
    ) {
        // The builder is put on the error channel in both success and failure.
        @Suppress("DEPRECATION")
        val builder = ENNotificationsBuilder(context)
            .setToErrorChannel()
            .setContentText(contentTextRes.resToString())

        // A null title leaves the notification with only its content text.
        if (contentTileRes != null) {
            builder.setContentTitle(contentTileRes.resToString())
        }

        NotificationUtil.notifyStatus(context, Global.accountManager().account, 81, builder.build())
    }

    /**
     * Resolves against the application context, so it works when no activity is available.
     */
    fun Int.resToString(): String = Evernote.getEvernoteApplicationContext().getString(this)

    /**
     * Only 3 counts as material; every other value, such as 1 or 2, is treated as a note.
     */
    fun Int.isExportMaterial() = this == 3

    /**
     * Runs the block only for a non-finishing EvernoteFragmentActivity; for any other activity,
     * including null, it does nothing.
     */
    fun Activity?.safeInvoke(block: (EvernoteFragmentActivity) -> Unit) {
        if(this is EvernoteFragmentActivity && !isFinishing){
            block(this)
        }
    }

    /**
     * Tracks an export_failed event on every call, including the unbind and paywall statuses, then
     * uses the on-screen activity if it is not finishing, otherwise a notification.
     */
    fun showNotificationIfPageInvisible(
        type: Int,
        @StringRes contentTileRes: Int? = R.string.export_failed,
        @StringRes contentTextRes: Int,
        block: (Activity) -> Unit
    ) {
        C2tUtil.trackEvent(if (type.isExportMaterial()) "material_export_failed" else "note_export_failed", "show")
        val topActivity = Global.visibility().activityOnScreen
        if(topActivity != null && !topActivity.isFinishing){
            block(topActivity)
        } else {
            showNotification(type = type, contentTileRes = contentTileRes, contentTextRes = contentTextRes)
        }
    }

    /**
     * A null titleRes leaves the dialog without a title; the message is always set.
     */
    fun alertExportFailedDialog(
        activity: Activity,
        @StringRes titleRes: Int? = R.string.export_failed,
        @StringRes messageRes: Int
    ) {
        activity.alert {
            isCancelable = false
            titleRes?.also {
                titleResource = it
            }
            messageResource = messageRes
            positiveButton(R.string.ok) { }
        }.show()
    }

    /**
     * The offer code doubles as the event label, so material and note paywall events stay
     * separable.
     */
    fun trackPaywall(type: Int, action: String) {
        GATracker.trackEvent(GATracker.getUpgradeCategory(), action, type.getOfferCode())
    }

    fun Int.getOfferCode(): String {
        return if (isExportMaterial()) "ctxt_c2t_dialog_exportMaterialToEverTeam" else "ctxt_c2t_dialog_exportNoteToEverTeam"
    }

    /**
     * Any service level other than PRO and PREMIUM, including null, triggers the upsell instead of
     * an export.
     */
    fun shouldAlertPayWallDialog() = Global.accountManager().account.info().serviceLevel != ServiceLevel.PRO
            && Global.accountManager().account.info().serviceLevel != ServiceLevel.PREMIUM
}
