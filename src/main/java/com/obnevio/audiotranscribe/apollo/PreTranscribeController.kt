/*
 * Gates the start of a transcription behind an optional confirmation dialog.
 * confirmSubmitTranscribeTaskCallback reads a remote config flag, then either shows a dialog that
 * carries the caller's Runnable as its OK action or runs that Runnable at once.
 * formatAudioDuration turns a length in milliseconds into an HH:mm:ss string.
 */
package com.obnevio.audiotranscribe.apollo

import android.app.Activity
import com.evernote.config.ConfigurationManager
import com.obnevio.audiotranscribe.common.TranscribeConstants
import com.obnevio.everconnection.R
import com.obnevio.profile.join.ApplyJoinDialogUtils
import java.text.SimpleDateFormat
import java.util.GregorianCalendar

object PreTranscribeController {
    /**
     * 转写时，弹出提交音频数据的用户确认弹窗
     * 是否弹出弹窗，根据 apollo 配置控制。
     */
    fun confirmSubmitTranscribeTaskCallback(
        activity: Activity,
        audioDurationMillis: Long,
        okRunnable: Runnable
    ) {
        if (isShowConfirmSubmitTranscribeTask()) {
            showConfirmSubmitTranscribeTaskDialog(
                activity,
                audioDurationMillis,
                okRunnable
            )
        } else {
            // 不弹出提交音频数据的用户确认Dialog，直接下一步动作
            okRunnable.run()
        }
    }

    fun formatAudioDuration(durationMills: Long): String {
        // Partial seconds round up, so 1500 ms becomes 2 s while 2000 ms stays 2 s.
        val durationSeconds = durationMills.let {
            var duration = it / 1000
            if (it % 1000 > 0) {
                duration += 1
            }
            duration
        }
        // The lenient calendar carries surplus seconds into minutes and hours, so 3725 s formats
        // as 01:02:05. HH wraps after a day, so 90000 s shows as 01:00:00.
        val calendar = GregorianCalendar(0, 0, 0,0,0, durationSeconds.toInt())
        return SimpleDateFormat("HH:mm:ss").format(calendar.time)
    }

    /**
     * apollo配置：提交音频转写提醒弹窗
     */
    fun isShowConfirmSubmitTranscribeTask(): Boolean {
       // A missing key reads as false.
       return ConfigurationManager.getInstance().getConfig(TranscribeConstants.APOLLO_KEY_SHOW_SUBMIT_TRANSCRIPTIONS, false)
    }

    fun showConfirmSubmitTranscribeTaskDialog(
        activity: Activity,
        audioDurationMillis: Long,
        okRunnable: Runnable
    ) {

        // okRunnable is handed to the dialog as its OK action, and no cancel or finish action is
        // passed.
        ApplyJoinDialogUtils.createBaseDialog(
            activity,
            title = activity.getString(R.string.dialog_submit_transcriptions_title),
            msg = activity.getString(R.string.dialog_submit_transcriptions_msg),
            btnOkText = activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
            btnCancelText = activity.getString(R.string.dialog_submit_transcriptions_btn_no),
            cancelRunnable = null,
            okRunnable = okRunnable,
            finishRunnable = null
        ).show()
    }
}
