/*
 * Starts sign-out by queuing a log-out intent that carries the current account to a background
 * service. While that runs, a non-cancelable progress dialog is held in a shared singleton field.
 * The dialog is dismissed when the hosting activity is destroyed or when logout runs again.
 */
package com.obnevio.everconnection.common

import android.app.ProgressDialog
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evernote.client.EvernoteService
import com.evernote.util.Global
import com.obnevio.everconnection.R

object LogoutHelper {

    /**
     * This field is shared by all callers; null means no dialog is showing.
     */
    var progressDialog: ProgressDialog? = null

    fun logout(activity: FragmentActivity) {
        // Dismissing first lets a repeated logout show a fresh dialog instead of being stopped by
        // the null check in showProgressDialog.
        hideProgressDialog()
        val intent = Intent()
        val accountInfo = Global.accountManager().account
        Global.accountManager().putAccount(intent, accountInfo)
        intent.action = "com.obnevio.everconnection.action.LOG_OUT"
        EvernoteService.enqueue(intent)
        showProgressDialog(activity)
    }

    private fun showProgressDialog(activity: FragmentActivity) {
        if (progressDialog != null) return
        progressDialog = ProgressDialog(activity).apply {
            setMessage(activity.getString(R.string.signing_out))
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        // Each dialog adds one observer. On destroy it dismisses whatever dialog the field then
        // holds, so no window outlives the activity.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                hideProgressDialog()
            }
        })
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
