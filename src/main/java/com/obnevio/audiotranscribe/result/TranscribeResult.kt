/*
 * Turns each transcription outcome into UI on one Activity. Failures go to an error helper chosen
 * by transcribe type, and success goes to a submitted dialog. Every call is forwarded together
 * with the stored activity. Both no-quota outcomes share one dialog and differ only in the free
 * flag: true for noFreeQuota, false for noQuota.
 */
package com.obnevio.audiotranscribe.result

import android.app.Activity
import com.obnevio.audiotranscribe.common.TranscribeType
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeErrorUIHelper
import com.obnevio.audiotranscribe.view.TranscribeErrorUIHelper
import com.obnevio.audiotranscribe.view.TranscribeSuccessUIHelper

class TranscribeResult (val activity: Activity, val transcribeType: Int) : ITranscribeResult {
    private var successUIHelper : TranscribeSuccessUIHelper? = TranscribeSuccessUIHelper()

    /**
     * Real-time audio gets its own error helper; every other type uses the general one.
     */
    private var errorUIHelper : ITranscribeErrorUI? = if (transcribeType == TranscribeType.AUDIO_REAL_TIME.value) RealTimeTranscribeErrorUIHelper(transcribeType)
    else TranscribeErrorUIHelper(transcribeType)

    override fun cannotTranscribe(msg: String) {
        errorUIHelper?.showCannotTranscribe(activity, msg)
    }

    override fun isTranscribing() {
        errorUIHelper?.showIsTranscribingDialog(activity)
    }

    override fun networkUnstable() {
        errorUIHelper?.showTranscribeNetworkUnstableDialog(activity)
    }

    override fun noFreeQuota(id: String?) {
        errorUIHelper?.showNoTranscribeQuotaDialog(activity, id, true)
    }

    override fun noNetwork() {
        errorUIHelper?.showNoNetworkDialog(activity)
    }

    override fun noQuota(id: String?) {
        errorUIHelper?.showNoTranscribeQuotaDialog(activity, id, false)
    }

    override fun taskSubmittedSuccessfully(vararg anys: Any) {
        // Needs at least two arguments, and the second must be a String; it is passed to the
        // dialog. With fewer arguments the call throws IndexOutOfBoundsException, and with a
        // non-String second argument it throws ClassCastException. Nothing is shown once the
        // activity is finishing.
        if (!activity.isFinishing) successUIHelper?.showTranscribeSubmittedDialog(activity, anys[1] as String)
    }

    override fun timeout(timeMillis: String) {
        errorUIHelper?.showTranscribeStoppedDialog(activity, timeMillis)
    }

    override fun toast(text: String) {
        errorUIHelper?.showToast(text)
    }
}
