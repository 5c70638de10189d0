/*
 * Runs one add-contact request behind a blocking progress dialog and returns the outcome to the
 * activity that launched it. The companion factory packs the transit type, contact string and add
 * type into the intent, and onCreate dispatches on that type. The FlutterApi callback hands back
 * the contact data, or finishes without setting a result. The dialog in progressDialog is shared
 * by the show and hide methods and by onDestroy.
 */
package com.obnevio.everconnection.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.evernote.client.tracker.GATracker
import com.obnevio.everconnection.R
import com.obnevio.everconnection.flutter.FlutterApi

class TransitActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_TRANSIT_TYPE = "extra_transit_type"
        const val EXTRA_DATA = "extra_data"

        @JvmStatic
        fun getLaunchRequestAddContactIntent(context: Context, contact: String, addType: Int): Intent {
            return Intent(context, TransitActivity::class.java).apply {
                putExtra(EXTRA_TRANSIT_TYPE, TransitType.REQUEST_ADD_CONTACT)
                putExtra("contact", contact)
                putExtra("addType", addType)
            }
        }
    }

    enum class TransitType {
        REQUEST_ADD_CONTACT
    }

    /**
     * Non-null only while a dialog is showing, so hide calls are harmless when there is nothing to
     * dismiss.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleTransit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers the null-reply path, where the callback finishes without hiding the dialog.
        hideProgressDialog()
    }

    fun handleTransit() {
        // The enum was stored as a Serializable, so the same constant comes back and == matches
        // it.
        val transitType = intent.getSerializableExtra(EXTRA_TRANSIT_TYPE)
        if (transitType == TransitType.REQUEST_ADD_CONTACT) {
            requestAddContact()
        }
    }

    fun requestAddContact() {
        showProgressDialog()
        val contact = intent.getStringExtra("contact") ?: ""
        val addType = intent.getIntExtra("addType", 0)
        // A null reply sets no result, so the caller receives the default RESULT_CANCELED.
        FlutterApi.requestAddContact(contact, addType) {
            it?.let { contactData ->
                GATracker.trackEvent("addcard_home","addcard_scancard_success","")
                hideProgressDialog()
                val intent = Intent()
                intent.putExtra(EXTRA_DATA, contactData)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    fun showProgressDialog() {
        // Stops a second dialog from stacking over the first.
        if (progressDialog != null) {
            return;
        }
        progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.wechat_bind_progress_message))
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }
}
