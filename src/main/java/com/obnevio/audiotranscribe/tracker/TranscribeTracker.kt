/*
 * Builds and sends analytics events for audio transcription through GATracker with custom
 * dimensions. Category, Action and Label hold the event strings that callers pass in. For note
 * events, trackNoteEvent turns a transcription type into a category and action pair. It then hands
 * off to trackCustomEvent, which attaches the current user id and, when given, the note id.
 * trackWithNoteIdEvent is a separate path that sends no user id and always sends a note-id
 * dimension, a single space when none is given. Both senders replace a null or empty label with a
 * single space.
 */
package com.obnevio.audiotranscribe.tracker

import android.text.TextUtils
import android.util.Log
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.client.tracker.GATracker
import com.evernote.util.Global
import com.obnevio.audiotranscribe.common.TranscribeType

object TranscribeTracker {

    object Category {
        const val CREATE = "create"
    }

    object Action {
        const val ASR_AUDIO = "asr_audio"            // ASR转写
        const val ASR_MATERIAL = "asr_material"      // ASR转写，同上
        const val AUDIO = "audio"                    // ASR转写，同上
        const val AUDIO_ENTRANCE = "audio_entrance"  // 录音入口点击事件
        const val NOTE_EDITOR = "note_editor"        // 笔记编辑 ASR转写，同上
        const val NOTE_EDITOR_BLOCK = "note_editor_block"
        const val RECORDING = "recording"            // 录音
        const val ASR_TIME_LIMIT = "asr_time_limit" //付费墙
        const val ASR_SUCCESS = "asr_success"   //成功
    }


    object Label {
        const val INSERT_UPLOAD_AUDIO = "insert_uploadaudio" //1. 笔记内插入上传音频。  2. 笔记内插入录音
        const val INSERT_RECORDING = "insert_recording"
        const val CLICK_BUY = "click_buy"
        const val SHOW_TIME_LIMIT = "show_time_limit"

        const val AUDIO ="audio"
        const val MATERIAL = "material"

        const val SUCCESS = "success"

        const val AUDIO_CLICK_ASR = "audio_click_asr"
        const val AUDIO_BOTTOM_CLICK_ASR = "bottom_click_asr"
        const val AUDIO_SHOW_ASR_TIME_LIMIT = "audio_show_asr_time_limit"
        const val AUDIO_RECORDING_CLICK_ASR = "audio_recording_click_asr"

        const val NEW_USER_ASR_GUIDE ="new_user_asr_guide"               // 新用户ASR引导
        const val AUDIO_RECORDING_CLICK_FINISH = "audio_recording_click_finish"  // 点击完成录音
        /**
         * Shares the string "asr_success" with Action.ASR_SUCCESS, so the two are told apart only
         * by which field of the event they fill.
         */
        const val AUDIO_RECORDING_ASR_SUCCESS = "asr_success"    // 转写成功
        const val AUDIO_CLICK_ASR_BUY = "audio_click_asr_buy"       // 点击购买
        const val AUDIO_RECORDING_CLICK_ASR_TIME_USEUP_BUY = "audio_recording_click_asr_time_useup_buy"
        const val AUDIO_RECORDING_CLICK_ASR_TIME_USEUP_CONTINUE = "audio_recording_click_asr_time_useup_continue"
        //转写时长用完弹窗
        const val AUDIO_RECORDING_SHOW_ASR_TIME_USEUP ="audio_recording_show_asr_time_useup"

        const val AUDIO_ASR_SHOW_TIME_LIMIT = "audio_asr_show_time_limit"  //弹限制 付费墙
        const val AUDIO_ASR_CLICK_BUY = "audio_asr_click_buy"
        const val AUDIO_ASR_SUCCESS = "audio_asr_success"
    }

    /**
     * Reads the signed-in account's user id on every call and always adds it as the USER_ID
     * dimension, so a call must come while an account is available.
     */
    fun trackCustomEvent(
        category: String?,
        action: String?,
        label: String?,
        noteGuid: String?,
        materialId: String?
    ) {
        val map = HashMap<GoogleAnalyticsDimension, String>()
        map[GoogleAnalyticsDimension.USER_ID] = Global.accountManager().account.info().userId.toString()
        if (!TextUtils.isEmpty(noteGuid)) {
            // The !! holds because TextUtils.isEmpty is true for null, so this branch only runs
            // with a non-null, non-empty guid.
            map[GoogleAnalyticsDimension.NOTE_ID] = noteGuid!!
        }
        if (!TextUtils.isEmpty(materialId)) {
        }
        // A null or "" label becomes " ". For example, trackNoteEvent(type, null, guid) sends the
        // label " ".
        val sentLabel = if (TextUtils.isEmpty(label)) " " else label!!
        GATracker.trackEventWithCustomDimensions(category, action, sentLabel, map, null)
    }

    /**
     * Unlike trackCustomEvent, it adds no user id but always fills NOTE_ID. The map's values are
     * nullable because note_id is passed through as String?.
     */
    fun trackWithNoteIdEvent(
        category: String,
        action: String,
        label: String,
        note_id:String?
    ) {
        val map = HashMap<GoogleAnalyticsDimension, String?>()
        if (TextUtils.isEmpty(note_id)) {
            map[GoogleAnalyticsDimension.NOTE_ID] = " "
        }else {
          map[GoogleAnalyticsDimension.NOTE_ID] = note_id
        }
        val sentLabel = if (TextUtils.isEmpty(label)) " " else label
        GATracker.trackEventWithCustomDimensions(category, action, sentLabel, map)
    }

    /**
     * 笔记编辑中的语音转写埋点
     */
    fun trackNoteEvent(
        transcribeType:Int,
        label: String?,
        noteGuid: String?
    ) {
        Log.e("TAG", "trackNoteEvent: $transcribeType", )
        // Picks the pair from the type. AUDIO_REAL_TIME gives ("audionote", "recording").
        // AUDIO_UNO_NOTE and AUDIO_SUPER_NOTE give ("audionote", "audio"). Any other value gives
        // ("note", "note_editor").
        val (category, action) = when (transcribeType) {
            TranscribeType.AUDIO_REAL_TIME.value -> "audionote" to Action.RECORDING  // 实时录音
            TranscribeType.AUDIO_UNO_NOTE.value, TranscribeType.AUDIO_SUPER_NOTE.value -> "audionote" to Action.AUDIO // OG超级笔记
            else -> "note" to Action.NOTE_EDITOR
        }
        trackCustomEvent(category, action, label, noteGuid, null)
    }

    /**
     * 实时录音页埋点
     */
    fun trackRealTimeEvent(
        label: String?,
        noteGuid: String?
    ) {
        trackNoteEvent(TranscribeType.AUDIO_REAL_TIME.value, label, noteGuid)
    }

    /**
     * Like trackRealTimeEvent and trackUnoNoteEvent, it fixes the transcription type, so the
     * event's category and action come from the mapping in trackNoteEvent.
     */
    fun trackSuperNoteEvent(
        label: String?,
        noteGuid: String?
    ) {
        trackNoteEvent(TranscribeType.AUDIO_SUPER_NOTE.value, label, noteGuid)
    }

    /**
     * OG超级笔记埋点
     */
    fun trackUnoNoteEvent(
        label: String?,
        noteGuid: String?
    ) {
        trackNoteEvent(TranscribeType.AUDIO_UNO_NOTE.value, label, noteGuid)
    }

    /**
     * 素材埋点
     */
    fun trackMaterialEvent(
        action: String,
        label: String?,
        materialId: String?
    ) {
    }
}
