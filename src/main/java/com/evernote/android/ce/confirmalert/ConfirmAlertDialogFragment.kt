/*
 * Shows a two-button alert built from a ConfirmAlertRequest and reports which button was tapped to
 * the parent fragment. newInstance stores the request in the fragment arguments under
 * SI_REQUEST_KEY, and onCreateDialog reads it back from there. The fragment must therefore be
 * created through newInstance.
 */
package com.evernote.android.ce.confirmalert

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AppCompatDialogFragment

import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.ConfirmAlertRequest

import ext.android.fragment.support.withArguments

class ConfirmAlertDialogFragment : AppCompatDialogFragment() {

    companion object {
        const val SI_REQUEST_KEY = "SI_REQUEST_KEY"

        const val FRAGMENT_TAG = "confirm_alert_dialog"

        /**
         * The request goes into the arguments rather than a field because Android keeps fragment
         * arguments when it recreates the fragment.
         */
        fun newInstance(confirmAlertRequest: ConfirmAlertRequest): ConfirmAlertDialogFragment =
                ConfirmAlertDialogFragment().withArguments(SI_REQUEST_KEY to confirmAlertRequest)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing request fails with IllegalArgumentException, while a null arguments bundle
        // throws from the !! first.
        val request = arguments!!.getParcelable<ConfirmAlertRequest>(SI_REQUEST_KEY)
                ?: throw IllegalArgumentException("Missing alert request")

        // Each button reports only if the parent fragment implements AlertResponseListener, and
        // otherwise the tap is dropped. Closing the dialog with back or an outside touch reports
        // nothing, since no cancel listener is set.
        return AlertDialog.Builder(context)
                .setTitle(request.titleText)
                .setMessage(request.bodyText)
                .setPositiveButton(request.confirmText) { _, _ ->
                    (parentFragment as? AlertResponseListener)?.alertResponseSelected(request.correlationId, ConfirmAlertResult.CONFIRMED)
                }
                .setNegativeButton(request.cancelText) { _, _ ->
                    (parentFragment as? AlertResponseListener)?.alertResponseSelected(request.correlationId, ConfirmAlertResult.CANCELLED)
                }
                .setCancelable(true)
                .create()
    }
}
