/*
 * Shows transcription failures to the user, with each dialog displayed over the given Activity.
 */
package com.obnevio.audiotranscribe.result

import android.app.Activity
import com.evernote.util.ToastUtils

interface ITranscribeErrorUI {
    fun showNoNetworkDialog(activity: Activity)

    fun showTranscribeStoppedDialog(activity: Activity, timeMillis: String)

    fun showTranscribeNetworkUnstableDialog(activity: Activity)

    fun showIsTranscribingDialog(activity: Activity)

    fun showCannotTranscribe(activity: Activity, msg: String)

    fun showNoTranscribeQuotaDialog(activity: Activity, id: String?, isFreeNoQuota: Boolean)

    /**
     * The default toast goes through a shared utility and needs no Activity.
     */
    fun showToast(text: String) {
        ToastUtils.showToast(text)
    }
}
