/*
 * Shows a tap-target prompt over a given view that introduces real-time audio transcription, with
 * a green background and white 14sp text. The single method checks two flags first. It then builds
 * and shows the prompt and records a tracking event for the note. The "already shown" flag is
 * written only once the prompt has finished hiding.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.evernote.Evernote
import com.evernote.Preferences
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.everconnection.R
import com.obnevio.utils.SharedPrefGlobalUtils
import timber.log.Timber
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * 新的视觉指引
 */
object NewUserPromptController {

    /**
     * 录音语音转文字新手指引
     */
    fun showAudioTranscribePrompt(activity: Activity, target: View, noteGuid: String?) {
        // Skips the prompt when "enable_audio_transcription" reads true (its default when unset)
        // or when the shown flag is already saved. The prompt therefore appears only while that
        // preference is false and the flag is unset.
        if (Preferences.getBooleanValue("enable_audio_transcription", true) ||
            SharedPrefGlobalUtils.getBoolean(
                Evernote.getEvernoteApplicationContext(),
                "show_audio_transcription_prompt", false
            )
        ) {
            return
        }
        MaterialTapTargetPrompt.Builder(activity)
            .setTarget(target)
            .setFocalRadius(R.dimen.redesign_text_note_focal_radius)
            .setBackgroundColourFromRes(R.color.new_evernote_green)
            .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
            .setPrimaryTextSize(R.dimen.size_14_sp)
            .setPrimaryText(R.string.onclick_try_real_time_transcriptions)
            .setAnimationInterpolator(FastOutSlowInInterpolator())
            .setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            .setOnHidePromptListener(object : MaterialTapTargetPrompt.OnHidePromptListener {
                override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {
                    if (Timber.isLoggable(4, null)) {
                        Timber.rawLog(4, null, null, "showAudioTranscribePrompt onHidePrompt $tappedTarget")
                    }
                }

                // The flag is saved here rather than in onHidePrompt, so if this callback never
                // runs the flag stays false and the next call shows the prompt again.
                override fun onHidePromptComplete() {
                    SharedPrefGlobalUtils.putBoolean(
                        Evernote.getEvernoteApplicationContext(),
                        "show_audio_transcription_prompt", true
                    )
                    if (Timber.isLoggable(4, null)) {
                        Timber.rawLog(4, null, null, "showAudioTranscribePrompt onHidePromptComplete")
                    }
                }
            })
            .show()
        // Recorded for each call that gets past the early return, right after show() is requested,
        // whether or not the target is tapped.
        TranscribeTracker.trackSuperNoteEvent("new_user_asr_guide", noteGuid)
    }
}
