/*
 * Shows real-time transcription errors to the user by overriding the base TranscribeErrorUIHelper
 * hooks. A missing network is reported as a toast that joins title and message, while quota,
 * unstable-network and stopped-transcription cases open dialogs built by ApplyJoinDialogUtils. The
 * quota dialog records a tracking event when shown and another for whichever button is tapped, and
 * isFreeNoQuota chooses between the free-trial and used-up variants of both texts and event names.
 * A stopped-transcription message shows whole minutes when there is at least one, and otherwise
 * shows the raw seconds string.
 */
package com.obnevio.audiotranscribe.realtime

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.audiotranscribe.view.TranscribeErrorUIHelper
import com.obnevio.everconnection.R
import com.obnevio.profile.join.ApplyJoinDialogUtils

class RealTimeTranscribeErrorUIHelper(transcribeType: Int) : TranscribeErrorUIHelper(transcribeType) {

    override fun showNoNetworkDialog(activity: Activity) {
        ToastUtils.showToast(activity.getString(R.string.dialog_no_network_title) + "\n" +
                activity.getString(R.string.dialog_no_network_message))
    }

    /**
     * isFreeNoQuota selects the title, the message and all three event names together.
     */
    override fun showNoTranscribeQuotaDialog(activity: Activity, id: String?, isFreeNoQuota: Boolean) {
        if (isFreeNoQuota) {
            TranscribeTracker.trackWithNoteIdEvent("audionote", "recording", "asr_free_trial_popup", id)
        } else {
            TranscribeTracker.trackWithNoteIdEvent("audionote", "recording", "show_asr_time_useup", id)
        }
        ApplyJoinDialogUtils.createBaseDialog(
                activity,
                activity.getString(if (isFreeNoQuota) R.string.dialog_no_transcribe_free_quota_title else R.string.dialog_no_transcribe_quota_title),
                activity.getString(if (isFreeNoQuota) R.string.dialog_no_transcribe_free_quota_message_rt else R.string.dialog_no_transcribe_quota_message_rt),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                activity.getString(R.string.dialog_no_transcribe_quota_btn_no_rt),
                {
                    // The buy button opens the wallet and then records a buy event.
                    launchWallet(activity)
                    if (isFreeNoQuota) {
                        TranscribeTracker.trackWithNoteIdEvent("audionote", "recording", "asr_free_trial_popup_buy", id)
                    } else {
                        TranscribeTracker.trackWithNoteIdEvent("audionote", "recording", "asr_time_useup_buy", id)
                    }
                },
                {
                    // The continue button only records an event; it starts no other action.
                    if (isFreeNoQuota) {
                        TranscribeTracker.trackWithNoteIdEvent("audionote", "recording", "asr_free_trial_popup_continue", id)
                    } else {
                        TranscribeTracker.trackWithNoteIdEvent("audionote", "recording", "asr_time_useup_continue", id)
                    }
                }
        ).show()
    }

    override fun showTranscribeNetworkUnstableDialog(activity: Activity) {
        // Passes an empty label and a null action for the second button, with a no-op first
        // action.
        ApplyJoinDialogUtils.createBaseDialog(activity,
                activity.getString(R.string.dialog_network_unstable_title),
                activity.getString(R.string.dialog_network_unstable_message_rt),
                activity.getString(R.string.dialog_network_unstable_btn_ok),
                "", {}, null).show()
    }

    /**
     * @param timeMillis in second
     */
    override fun showTranscribeStoppedDialog(activity: Activity, timeMillis: String) {
        // timeMillis holds seconds. For "150", the integer division gives 2, which is shown with
        // the minutes unit, and the remaining 30 s are dropped. For "45", the result is 0, so "45"
        // is shown with seconds.
        val message: String = try {
            val minutes = timeMillis.toLong() / 60
            if (minutes > 0) {
                String.format(activity.getString(R.string.dialog_transcribe_stopped_message_rt),
                        minutes,
                        activity.getString(R.string.units_minutes))
            } else {
                String.format(activity.getString(R.string.dialog_transcribe_stopped_message_rt),
                        timeMillis,
                        activity.getString(R.string.units_seconds))
            }
        } catch (e: Exception) {
            // Non-numeric input makes toLong throw, and the raw string is then shown with the
            // seconds unit.
            e.printStackTrace()
            String.format(activity.getString(R.string.dialog_transcribe_stopped_message_rt),
                    timeMillis,
                    activity.getString(R.string.units_seconds))
        }
        ApplyJoinDialogUtils.createBaseDialog(activity,
                activity.getString(R.string.dialog_transcribe_stopped_title),
                message,
                activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
                "", {}, null).show()
    }

    override fun showIsTranscribingDialog(activity: Activity) {
        //do nothing
    }
}
