/*
 * Shows the feedback for transcription problems: a busy dialog, a no-network toast, and dialogs
 * for an unstable network, a stopped transcription, one that cannot start, and an exhausted quota.
 * Each dialog is built with ApplyJoinDialogUtils.createBaseDialog from string resources and shown
 * at once. Only the quota dialog also records analytics. It first sends a generic show event, then
 * a type-specific one chosen by the constructor's transcribeType. Its positive button opens the
 * wallet and records a buy click.
 */
package com.obnevio.audiotranscribe.view

import android.app.Activity
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.audiotranscribe.common.TranscribeType
import com.obnevio.audiotranscribe.result.ITranscribeErrorUI
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.everconnection.R
import com.obnevio.profile.join.ApplyJoinDialogUtils
import com.obnevio.wallet.TranscriptionsPaymentActivity

/**
 * 语音转写过程中的各种错误弹窗
 */
open class TranscribeErrorUIHelper(val transcribeType: Int) : ITranscribeErrorUI {

    fun launchWallet(activity: Activity) {
        TranscriptionsPaymentActivity.launch(activity)
    }

    /**
     * The title and the negative button text are empty strings, the positive callback does
     * nothing, and there is no negative callback.
     */
    override fun showIsTranscribingDialog(activity: Activity) {
        ApplyJoinDialogUtils.createBaseDialog(
            activity,
            "",
            activity.getString(R.string.dialog_audio_is_transcribing),
            activity.getString(R.string.dialog_no_network_btn_ok),
            "", {}, null)
            .show()
    }

    /**
     * The show events are sent before the dialog appears, so they are recorded even if the user
     * never taps a button. The id goes to the trackers as the note or material id.
     */
    override fun showNoTranscribeQuotaDialog(activity: Activity, id: String?, isFreeNoQuota: Boolean) {
        TranscribeTracker.trackWithNoteIdEvent(category = "audionote", action = "audio", label = "show_asr_time_limit",note_id = id)
        val dimensions = HashMap<GoogleAnalyticsDimension, String>().apply {
            this[GoogleAnalyticsDimension.USER_ID] = Global.accountManager().account.userId.toString()
        }
        // Chooses the second event by type. For example, AUDIO_UNO_NOTE sends
        // AUDIO_ASR_SHOW_TIME_LIMIT under ("audionote", "audio") through trackNoteEvent. A type
        // that matches none of the three branches sends only the generic event.
        if(transcribeType == TranscribeType.AUDIO_MATERIAL.value) {
            TranscribeTracker.trackMaterialEvent(
                TranscribeTracker.Action.ASR_TIME_LIMIT,
                TranscribeTracker.Label.SHOW_TIME_LIMIT, id
            )
        }else if(transcribeType == TranscribeType.AUDIO_UNO_NOTE.value){
            //OG超级笔记语音弹窗breadtrack
            TranscribeTracker.trackUnoNoteEvent(TranscribeTracker.Label.AUDIO_ASR_SHOW_TIME_LIMIT,id)
        }else if(transcribeType == TranscribeType.AUDIO_SUPER_NOTE.value){
            //语音列表语音弹窗breadtrack
            TranscribeTracker.trackSuperNoteEvent(TranscribeTracker.Label.AUDIO_SHOW_ASR_TIME_LIMIT, id)
        }

        ApplyJoinDialogUtils.createBaseDialog(
            activity,
            activity.getString(R.string.dialog_no_transcribe_quota_title),
            activity.getString(R.string.dialog_no_transcribe_quota_message),
            activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
            activity.getString(R.string.dialog_no_transcribe_quota_btn_no),
            {
                // The wallet is launched first and the buy click is tracked afterwards, with the
                // same id as the show event.
                launchWallet(activity)
                TranscribeTracker.trackWithNoteIdEvent("audionote", "audio", "click_asr_buy", id)
            },
            {})
            .show()
    }

    /**
     * Joins the no-network title and message with a newline into one toast instead of a dialog.
     */
    override fun showNoNetworkDialog(activity: Activity) {
        ToastUtils.showToast(
            activity.getString(R.string.dialog_no_network_title) + "\n" +
                    activity.getString(R.string.dialog_no_network_message)
        )
    }

    /**
     * Uses the caller's msg as the message text as given, with a fixed title and OK button.
     */
    override fun showCannotTranscribe(activity: Activity, msg:String) {
        ApplyJoinDialogUtils.createBaseDialog(
            activity,
            activity.getString(R.string.cannot_transcribe_title),
            msg,
            activity.getString(R.string.dialog_no_network_btn_ok),
            "", {}, null)
            .show()
    }

    override fun showTranscribeNetworkUnstableDialog(activity: Activity) {
        ApplyJoinDialogUtils.createBaseDialog(
            activity,
            activity.getString(R.string.dialog_network_unstable_title),
            activity.getString(R.string.dialog_network_unstable_message),
            activity.getString(R.string.dialog_network_unstable_btn_ok),
            "",
            {},
            null
        ).show()
    }

    /**
     * String.format fills the message template with timeMillis as the first argument and the
     * localized hours unit as the second, so the template's placeholders must follow that order.
     */
    override fun showTranscribeStoppedDialog(activity: Activity, timeMillis: String) {
        ApplyJoinDialogUtils.createBaseDialog(
            activity,
            activity.getString(R.string.dialog_transcribe_stopped_title),
            String.format(activity.getString(R.string.dialog_transcribe_stopped_message), timeMillis, activity.getString(R.string.units_hours)),
            activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
            "",
            {},
            null
        ).show()
    }
}
