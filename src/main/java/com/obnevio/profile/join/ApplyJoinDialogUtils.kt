/*
 * Creates AlertDialog and ProgressDialog instances for the join flow without showing them; callers
 * must call show(). Every overload funnels into one of two builders. The Runnable builder
 * dismisses the dialog before running a button callback and reports a back-key or outside-touch
 * cancel through a third Runnable. The OnClickListener builder passes the listeners straight to
 * the platform and sets no cancel hook. The resource-id overloads resolve ids through text, and
 * the fixed-message helpers go through okDialog and finishOf, so that a FinishActivityListener
 * hears onFinish only on a cancel.
 */
package com.obnevio.profile.join

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import com.evernote.util.Global
import com.obnevio.everconnection.R

/**
 * Builds the plain confirm dialogs of the join flow and of other features. A null or empty title
 * or cancel text leaves that part out; a resource id of 0 does the same.
 */
object ApplyJoinDialogUtils {

    /**
     * okRunnable runs on the positive button, cancelRunnable on the negative one, finishRunnable
     * when the dialog is cancelled (back or outside touch).
     */
    @JvmStatic
    @JvmOverloads
    fun createBaseDialog(context: Context, title: String?, msg: String?, btnOkText: String?, btnCancelText: String?,
                         okRunnable: Runnable?, cancelRunnable: Runnable?, finishRunnable: Runnable? = null): AlertDialog {
        // The title and the negative button are added only when their text is non-empty. The
        // message and the positive button are always set, whatever value they hold.
        val builder = AlertDialog.Builder(context)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(msg)
        builder.setPositiveButton(btnOkText) { dialog, _ ->
            dialog.dismiss()
            // The dialog is already dismissed when the callback runs, so a callback that opens
            // another dialog or finishes the activity does not find this one still showing.
            okRunnable?.run()
        }
        if (!btnCancelText.isNullOrEmpty()) {
            builder.setNegativeButton(btnCancelText) { dialog, _ ->
                dialog.dismiss()
                cancelRunnable?.run()
            }
        }
        // This fires only on a cancel (back key or outside touch), not when a button closes the
        // dialog, so finishRunnable and a button callback never both run for one close.
        builder.setOnCancelListener { finishRunnable?.run() }
        return builder.create()
    }

    /**
     * The same dialog for Kotlin callers passing lambdas.
     */
    @JvmStatic
    @JvmOverloads
    fun createBaseDialog(context: Context, title: String?, msg: String?, btnOkText: String?, btnCancelText: String?,
                         okRunnable: (() -> Unit)?, cancelRunnable: (() -> Unit)?, finishRunnable: (() -> Unit)? = null): AlertDialog {
        // Each lambda is wrapped in a Runnable so both overloads share one body; a null lambda
        // stays null.
        return createBaseDialog(context, title, msg, btnOkText, btnCancelText, okRunnable?.let { Runnable(it) },
                cancelRunnable?.let { Runnable(it) }, finishRunnable?.let { Runnable(it) })
    }

    @JvmStatic
    fun createBaseDialog(context: Context, title: String?, msg: String?, btnOkText: String?, btnCancelText: String?,
                         okListener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener?): AlertDialog {
        // Unlike the Runnable builder, this one passes the listeners to the platform as they are
        // and sets no cancel listener, so a back press only closes the dialog.
        val builder = AlertDialog.Builder(context)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(msg)
        builder.setPositiveButton(btnOkText, okListener)
        if (!btnCancelText.isNullOrEmpty()) {
            builder.setNegativeButton(btnCancelText, cancelListener)
        }
        return builder.create()
    }

    @JvmStatic
    fun createBaseDialog(context: Context, title: String?, msgRes: Int, btnOkRes: Int, btnCancelRes: Int,
                         okRunnable: Runnable?, cancelRunnable: Runnable?): AlertDialog {
        // No finishRunnable is passed, so a cancel here only closes the dialog.
        return createBaseDialog(context, title, text(context, msgRes), text(context, btnOkRes), text(context, btnCancelRes),
                okRunnable, cancelRunnable, null)
    }

    @JvmStatic
    fun createBaseDialog(context: Context, titleRes: Int, msgRes: Int, btnOkRes: Int, btnCancelRes: Int,
                         okRunnable: Runnable?, cancelRunnable: Runnable?): AlertDialog {
        // A titleRes of 0 gives a null title, which the base builder leaves out.
        return createBaseDialog(context, text(context, titleRes), msgRes, btnOkRes, btnCancelRes, okRunnable, cancelRunnable)
    }

    /**
     * Shown over the activity that is on screen.
     */
    @JvmStatic
    fun createBaseDialog(titleRes: Int, msgRes: Int, btnOkRes: Int, btnCancelRes: Int,
                         okRunnable: Runnable?, cancelRunnable: Runnable?): AlertDialog {
        // Uses whatever activity Global.visibility() reports as on screen at call time; the dialog
        // belongs to that activity.
        val activity: Activity = Global.visibility().activityOnScreen
        return createBaseDialog(activity, titleRes, msgRes, btnOkRes, btnCancelRes, okRunnable, cancelRunnable)
    }

    /**
     * An indeterminate spinner; cancelling it tells listener.onCancelRequest().
     */
    @JvmStatic
    fun createBaseLoadingDialog(context: Context, msg: String?, listener: FinishActivityListener?): ProgressDialog {
        // Because touches outside are turned off, only the back key can cancel this spinner, and
        // that cancel calls onCancelRequest, never onFinish.
        val dialog = ProgressDialog(context)
        dialog.setMessage(msg)
        dialog.isIndeterminate = true
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { listener?.onCancelRequest() }
        return dialog
    }

    @JvmStatic
    fun createApplyShareDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?, cancelRunnable: Runnable?): AlertDialog {
        // Two buttons: OK runs okRunnable and cancel runs cancelRunnable. Backing out instead
        // tells listener.onFinish.
        return createBaseDialog(context, context.getString(R.string.dialog_apply_permission_title),
                context.getString(R.string.dialog_apply_permission_message),
                context.getString(R.string.dialog_apply_permission_btn_ok),
                context.getString(R.string.dialog_apply_permission_btn_cancel),
                okRunnable, cancelRunnable, finishOf(listener))
    }

    @JvmStatic
    fun createRequestFailDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        // Like the other one-button helpers below, pressing OK runs only okRunnable; backing out
        // runs only listener.onFinish.
        return okDialog(context, null, context.getString(R.string.network_is_unreachable), listener, okRunnable)
    }

    @JvmStatic
    fun createApplySuccessDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        return okDialog(context, context.getString(R.string.dialog_apply_permission_title),
                context.getString(R.string.co_space_sent_successfully), listener, okRunnable)
    }

    @JvmStatic
    fun createLockedDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        return okDialog(context, context.getString(R.string.dialog_no_permission_title),
                context.getString(R.string.dialog_no_permission_message), listener, okRunnable)
    }

    @JvmStatic
    fun createUnableJoinDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        return okDialog(context, null, context.getString(R.string.dialog_unable_join_message), listener, okRunnable)
    }

    @JvmStatic
    fun createNoLoginDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        return okDialog(context, null, context.getString(R.string.dialog_please_login_to_join), listener, okRunnable)
    }

    @JvmStatic
    fun createENAccountDialog(context: Context, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        return okDialog(context, null, context.getString(R.string.dialog_en_account_message), listener, okRunnable)
    }

    @JvmStatic
    fun createApplyJoinLoading(context: Context, listener: FinishActivityListener?): ProgressDialog {
        // The same spinner as the privilege-fetch loading, with a different message.
        return createBaseLoadingDialog(context, context.getString(R.string.processing), listener)
    }

    @JvmStatic
    fun createFetchPrivilegeLoading(context: Context, listener: FinishActivityListener?): ProgressDialog {
        return createBaseLoadingDialog(context, context.getString(R.string.loading), listener)
    }

    private fun okDialog(context: Context, title: String?, msg: String, listener: FinishActivityListener?, okRunnable: Runnable?): AlertDialog {
        // Passing null cancel text leaves out the negative button, so OK is the only button.
        return createBaseDialog(context, title, msg, context.getString(R.string.ok), null, okRunnable, null, finishOf(listener))
    }

    /**
     * A null listener gives a null Runnable, so a cancel then only closes the dialog.
     */
    private fun finishOf(listener: FinishActivityListener?): Runnable? = listener?.let { Runnable { it.onFinish() } }

    /**
     * 0 is taken as no resource, so getString is never called with it. The resulting null makes
     * the base builder drop that title or negative button, while a null message or OK text is
     * passed on as it is.
     */
    private fun text(context: Context, res: Int): String? = if (res == 0) null else context.getString(res)
}
