/*
 * Shows the confirmation dialog once a transcription has been submitted. The caller's string is
 * formatted into the message.
 */
package com.obnevio.audiotranscribe.view

import android.app.Activity
import android.util.Log
import com.obnevio.everconnection.R
import com.obnevio.profile.join.ApplyJoinDialogUtils
import timber.log.Timber

/**
 * 语音转写完成相关UI处理
 */
class TranscribeSuccessUIHelper {

    fun showTranscribeSubmittedDialog(activity: Activity, string: String) {
        // Checks whether debug is loggable before building the message, so the interpolated string
        // is only made when it will be logged.
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "TranslateManager showTranscribeSubmittedDialog data=$string")
        }

        // Formatting and showing both run inside runCatching. A bad format template or a failed
        // show is logged at error level and is not thrown to the caller.
        runCatching {
            val msg = String.format(activity.getString(R.string.dialog_transcribe_submitted_msg), string)
            ApplyJoinDialogUtils.createBaseDialog(
                activity,
                activity.getString(R.string.dialog_transcribe_submitted_title),
                msg,
                activity.getString(R.string.dialog_transcribe_submitted_btn_ok),
                null,
                {},
                null
            ).show()
        }.onFailure {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "trans commit success dialog show error")
            }
        }
    }
}
