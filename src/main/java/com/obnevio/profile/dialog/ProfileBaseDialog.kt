/*
 * Base dialog for the profile sharing flow, built on the activity currently on screen. It keeps
 * one lazily created progress dialog that callers show and hide around work. Cancelling that
 * progress dialog asks the HTTP client to cancel requests tied to this dialog. The same dialog can
 * be turned into a request-permission prompt that notifies the space owner, or into an error
 * prompt picked by a join-error value. Network errors skip the dialog and show a toast instead.
 */
package com.obnevio.profile.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.obnevio.album.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.profile.proxy.ProfileServiceProxy

open class ProfileBaseDialog : AlertDialog {
    @JvmField
    var mProgDialog: ProgressDialog? = null


    /**
     * Fallback text that `showError` uses when no message resource was chosen.
     */
    val EMPTY = ""

    /**
     * Reasons a join can fail. `showError` maps every value except `NET_ERROR` to a modal message
     * and maps `NET_ERROR` to a toast.
     */
    enum class ProfileJoinError {
        /**
         * not login
         */
        NOT_LOGIN,

        /**
         * is en account
         */
        EN_ACCOUNT,

        /**
         * net work error
         */
        NET_ERROR,

        /**
         * is a locking note
         */
        NOTE_LOCK,

        /**
         * share limit
         */
        NOTE_SHARE_COUNT_LIMIT,

        /**
         * public link not exist
         */
        PUBLIC_LINK_NOT_EXIST
    }

    /**
     * Declared as instance vals rather than constants, so each dialog carries its own copy.
     */
    val HTTP_ERROR_LIMIT = 4011
    val PUBLIC_LINK_NOT_EXIST = 4001
    val KEY_GUID = "guid"
    val KEY_SHARDID = "shardId"
    val KEY_OWNERID = "ownerId"
    val KEY_SPACE_OWNER_ID = "spaceOwnerId"

    /**
     * Takes its context from whichever activity `Global` reports as on screen, so it is meant to
     * be built while one is visible. The second argument sets the dialog theme.
     */
    constructor() : super(Global.visibility().activityOnScreen, R.style.Base_Theme_Evernote_Light_Dialog)


    fun loadingDismiss() {
        try {
            // Dismisses only when called on the main thread. From any other thread the call does
            // nothing and the progress dialog stays up.
            if (Looper.myLooper() == Looper.getMainLooper() && null != mProgDialog && mProgDialog!!.isShowing) {
                mProgDialog!!.dismiss()
            }
        } catch (e: Exception) {
            // An exception here is printed and swallowed, so hiding the loader does not throw to
            // the caller.
            e.printStackTrace()
        }

    }

    fun loadingShow() {
        try {
            // Built once and reused. Later calls skip this setup and only show it again.
            if (null == mProgDialog) {
                mProgDialog = ProgressDialog(context)
                mProgDialog!!.setMessage(context.getString(com.obnevio.everconnection.R.string.processing))
                mProgDialog!!.setIndeterminate(true)
                mProgDialog!!.setCanceledOnTouchOutside(false)
                // Touching outside is disabled just above, so this runs on other cancels such as
                // back. It cancels requests registered under this dialog, then closes the loader.
                mProgDialog!!.setOnCancelListener { dialog ->
                    HttpRequest.getInstance().cancel(this@ProfileBaseDialog)
                    mProgDialog!!.dismiss()
                }
            }
            // Skips `show` when the loader is already visible.
            if (!mProgDialog!!.isShowing) {
                mProgDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 展示申请连接
     */
    fun showApply(guid: String?, spaceOwnerId: String?) {
        // Reconfigures this same dialog in place, replacing its title, message and both buttons.
        setTitle(context.resources
                .getString(com.obnevio.everconnection.R.string.dialog_apply_permission_title))
        setMessage(context.resources
                .getString(com.obnevio.everconnection.R.string.dialog_apply_permission_message))
        setButton(AlertDialog.BUTTON_POSITIVE, context.resources
                .getString(com.obnevio.everconnection.R.string.dialog_apply_permission_btn_ok)) { dialog: DialogInterface, which: Int ->

            val fromEmail = Global.accountManager().account.info().userEmail
            // The only recipient is the space owner. A null owner leaves the array empty, yet the
            // notification is still sent when `guid` is present.
            val recipientJson = JsonArray()
            if (spaceOwnerId != null) {
                recipientJson.add(spaceOwnerId)
            }
            // Without a `guid` nothing is sent, though the button press still closes the dialog as
            // any `AlertDialog` button does.
            if (guid != null) {
                // The sender's email and user id are read from the current account at click time,
                // not when the dialog was shown.
                ProfileServiceProxy.getInstance().sendNotification(recipientJson, fromEmail, 6, guid, Global.accountManager().account.info().userId.toString())
            }

        }
        setButton(AlertDialog.BUTTON_NEGATIVE, context.resources
                .getString(com.obnevio.everconnection.R.string.dialog_apply_permission_btn_cancel)) { dialog: DialogInterface, which: Int -> dismiss() }
        show()
    }

    fun showError(error: ProfileJoinError) {
        // Every value except `NET_ERROR` takes this modal branch.
        if (error == ProfileBaseDialog.ProfileJoinError.NOT_LOGIN
                || error == ProfileBaseDialog.ProfileJoinError.EN_ACCOUNT
                || error == ProfileBaseDialog.ProfileJoinError.NOTE_LOCK
                || error == ProfileBaseDialog.ProfileJoinError.NOTE_SHARE_COUNT_LIMIT
                || error == ProfileBaseDialog.ProfileJoinError.PUBLIC_LINK_NOT_EXIST) {
            // -1 means no resource was chosen. For example, `NOT_LOGIN` sets `messageId` to
            // `dialog_please_login_to_join`, so the message is that text, while `titleId` stays -1
            // and no title is set.
            var messageId = -1
            when (error) {
                ProfileBaseDialog.ProfileJoinError.NOT_LOGIN ->
                    messageId = com.obnevio.everconnection.R.string.dialog_please_login_to_join
                ProfileBaseDialog.ProfileJoinError.EN_ACCOUNT ->
                    messageId = com.obnevio.everconnection.R.string.dialog_en_account_message
                ProfileBaseDialog.ProfileJoinError.NOTE_LOCK ->
                    messageId = com.obnevio.everconnection.R.string.dialog_no_permission_message
                ProfileBaseDialog.ProfileJoinError.NOTE_SHARE_COUNT_LIMIT ->
                    messageId = com.obnevio.everconnection.R.string.dialog_unable_join_message
                ProfileBaseDialog.ProfileJoinError.PUBLIC_LINK_NOT_EXIST ->
                    messageId = com.obnevio.everconnection.R.string.note_not_found
                else -> {}
            }
            // Only `NOTE_LOCK` gets a title. For the others `setTitle` is skipped, so any earlier
            // title remains.
            var titleId = -1
            when (error) {
                ProfileBaseDialog.ProfileJoinError.NOTE_LOCK ->
                    titleId = com.obnevio.everconnection.R.string.dialog_no_permission_title
                else -> {}
            }
            if (titleId != -1) {
                setTitle(context.resources.getString(titleId))
            }
            var message = EMPTY
            if (messageId != -1) {
                message = context.resources.getString(messageId)
            }
            setMessage(message)
            // This replaces a positive button set earlier, such as by `showApply`, but leaves an
            // earlier negative button in place.
            setButton(AlertDialog.BUTTON_POSITIVE, context.resources
                    .getString(com.obnevio.everconnection.R.string.ok)) { dialog: DialogInterface, which: Int -> dismiss() }
            show()
        } else if (error == ProfileBaseDialog.ProfileJoinError.NET_ERROR) {
            // Uses the application context rather than this dialog's, and never calls `show`.
            ToastUtils.showToast(Evernote.getEvernoteApplicationContext().resources
                    .getString(com.obnevio.everconnection.R.string.network_is_unreachable), Toast.LENGTH_LONG)
        }
    }
}
