/*
 * Shows a dialog with a privacy-policy message that contains links, and sends the activity log in
 * the background only after the user taps OK.
 */
package com.obnevio.everconnection.common

import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.evernote.constants.ServiceURLs
import com.evernote.ui.BetterActivityInterface
import com.evernote.util.Global
import com.evernote.util.SendLogTask
import com.obnevio.everconnection.R

object LogHelper {
    fun sendLog(betterActivityInterface: BetterActivityInterface) {
        val activity = betterActivityInterface.self()
        val account = Global.accountManager().account
        val tos = activity.getString(R.string.privacy_policy_msg)
        val topMsg =
            String.format(tos, ServiceURLs.getPrivacyPolicyUrl(account.info().marketingUrl))
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
        // form.
        val topMsgSpan: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(topMsg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(topMsg)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.activity_log)
            .setMessage(topMsgSpan)
            .setPositiveButton(
                R.string.ok
            ) { di, _ ->
                SendLogTask(betterActivityInterface)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                di.dismiss()
            }
            .setOnCancelListener {
                // Cancelling sends nothing and only removes the activity's managed dialog.
                activity.removeDialog(7)
            }
            .create()
        // The message TextView is reachable only once the dialog is shown, so LinkMovementMethod
        // is set here to make the HTML links tappable. Any failure is only printed, and the dialog
        // stays usable without clickable links.
        dialog?.setOnShowListener {
            try {
                val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
                messageTextView?.movementMethod = LinkMovementMethod.getInstance()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        dialog?.show()
    }
}
