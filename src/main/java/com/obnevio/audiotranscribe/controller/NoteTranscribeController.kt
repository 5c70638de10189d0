/*
 * Submits a full transcription request for one audio attachment in a synced note and routes the
 * server reply to a TranscribeResult that shows the outcome. preTranscribe is the entry point: it
 * logs the click, checks that the note and the matching resource have a USN, reads the audio
 * length and asks for confirmation before calling startTranscribe. startTranscribe checks login,
 * ids and network, then posts a JSON body through Retrofit. The response goes to handleStatusCode.
 * Both overrides read positional vararg values whose order and types must match what the caller
 * passes.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.evernote.enml.EDAMResourceAdapter
import com.evernote.note.Note
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.JsonObject
import com.obnevio.audiotranscribe.apollo.PreTranscribeController
import com.obnevio.audiotranscribe.bean.CommonResponse
import com.obnevio.audiotranscribe.common.TranscribeRequestType
import com.obnevio.audiotranscribe.common.TranscribeType
import com.obnevio.audiotranscribe.common.TranscribeUtils
import com.obnevio.audiotranscribe.net.AudioTranscribeService
import com.obnevio.audiotranscribe.result.TranscribeResult
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.everconnection.R
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * 笔记语音转文字全量请求
 */
class NoteTranscribeController(
    override val fragment: NewNoteFragment<RichTextComposerCe>,  // 该Fragment为类的成员变量
    private val transcribeType: Int  //转文字类型
) : TranscribeController(fragment) {

    /**
     * If the fragment is not attached, requireActivity throws and result is not assigned here;
     * later calls all go through result?, so they then do nothing.
     */
    init {
        try {
            val activity: Activity = fragment.requireActivity()
            result = TranscribeResult(activity, transcribeType)
        } catch (e: Throwable) {
            //ignore
        }
    }

    /**
     * Expects activity, CommonResponse and note guid in that order; a missing or wrongly typed
     * value throws inside the try and ends in the toast plus networkUnstable branch.
     */
    override fun handleStatusCode(vararg anys: Any) {
        if (anys.isEmpty()) return
        try {
            val activity = anys[0] as Activity
            val commonResponse = anys[1] as CommonResponse
            val noteGuid = anys[2] as String
            val code = commonResponse.code
            if (code == 0 || code == 66200) {  //request_ok
                result?.taskSubmittedSuccessfully(activity, commonResponse.data)
                TranscribeTracker.trackWithNoteIdEvent("audionote", "audio", "asr_success", noteGuid)
            } else if (code == 66204) { //no_quota
                result?.noQuota(noteGuid)
            } else if (code == 66703) { //is_transcribing
                result?.isTranscribing()
            } else if (code == 66705) { //TRANSCRIPT_AUDIO_LENGTH_TIMEOUT
                result?.timeout(commonResponse.data)
            } else {   //unknown
                result?.networkUnstable()
            }

        } catch (e:Throwable){
            ToastUtils.showToast(e.message)
            result?.networkUnstable()
        }

    }

    /**
     * Returns silently when any input is null or empty; the tracking event is recorded before the
     * enable check, so clicks are counted even when that check stops the flow.
     */
    fun preTranscribe(noteGuid: String?, draft: Note?, targetHash: String?) {
        if (TextUtils.isEmpty(noteGuid)||draft==null || TextUtils.isEmpty(targetHash)) return
        val eventName = if (transcribeType == TranscribeType.AUDIO_SUPER_NOTE.value) "bottom_click_asr" else "audio_click_asr"
        TranscribeTracker.trackNoteEvent(transcribeType, eventName, noteGuid)
        if (!isAudioTranscribeEnable()) return
        try {
            val account = Global.accountManager().account
            val usn = account.notes().getCurrentUsn(noteGuid)
            // A USN of zero or less gets the sync-note toast instead of a request.
            if (usn <= 0) {
                result?.toast(fragment.getString(R.string.toast_sync_note))
                return
            } else {
                var duration = 0L
                var resUsn = 0
                var resourceGuid: String = ""
                var audioUri: Uri? = null
                val resources: List<DraftResource> = draft.allResources()
                // Compares the hex form of each resource hash and stops at the first match; with
                // no match resUsn keeps its default 0 and the check below shows the same sync
                // toast.
                for (res in resources) {
                    val resourceHash = EDAMResourceAdapter.bytesToHex(res.mResourceHash)
                    if (resourceHash == targetHash) {
                        resourceGuid = res.mGuid
                        resUsn = res.mUSN
                        audioUri = res.uri
                        break
                    }
                }
                if (resUsn <= 0) {
                    result?.toast(fragment.getString(R.string.toast_sync_note))
                    return
                }
                // Nothing happens when the fragment has lost its activity or the matched resource
                // has an empty guid.
                if (fragment.activity != null && !TextUtils.isEmpty(resourceGuid)) {
                    if (audioUri?.toString() != null) {
                        // duration stays 0 when the resource has no uri, and the request body then
                        // omits the duration field.
                        duration = TranscribeUtils.getAudioDuration(audioUri.toString())
                    }
                    val activity: FragmentActivity = fragment.activity!!
                    // Arguments go as activity, noteGuid, resourceGuid, duration, the order
                    // startTranscribe casts them in; duration must stay a Long or the cast of
                    // anys[3] fails.
                    PreTranscribeController.confirmSubmitTranscribeTaskCallback(activity, duration) {
                        startTranscribe(fragment.activity!!, noteGuid!!, resourceGuid, duration)
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure in the lookup is logged at error level and shown as the sync-note toast.
            if (Timber.isLoggable(6, null)) {
                Timber.rawLog(6, null, null, "NoteTranscribeController ,audio transcriptions in super note error:" + e.message)
            }
            result?.toast(fragment.getString(R.string.toast_sync_note))
        }
    }

    override fun startTranscribe(vararg anys: Any) {
        // Returns early when ViewUtils.doubleClick(500L) returns true, which the comment below
        // ties to rapid repeat clicks.
        if (ViewUtils.doubleClick(500L)) {
            //快速点击屏蔽
            return
        }
        if (anys.isEmpty()) return
        val activity = anys[0] as Activity
        val noteGuid = anys[1] as String
        val resourceGuid = anys[2]as String
        val duration = anys[3]as Long
        if (Timber.isLoggable(3, null)) {
            Timber.rawLog(3, null, null, "NoteTranscribeController duration=$duration")
        }
        val account = Global.accountManager().account
        // A logged-out account returns without any message.
        if (!account.isLoggedIn) return
        if( TextUtils.isEmpty(noteGuid) || TextUtils.isEmpty(resourceGuid)){
            // 在进行语音转文字前,需要先同步笔记
            result?.toast(fragment.getString(R.string.toast_sync_note))
            return
        }
        if (Utils.isNetworkUnreachable(activity)) {
            //网络校验
            result?.noNetwork()
            return
        }
        // With duration 0 the body carries only requestType, noteGuid, resourceGuid and shardId; a
        // positive value such as 42000 adds "duration": 42000.
        val jsonObject = JsonObject().apply {
            addProperty("requestType", TranscribeRequestType.VOICE_NOTE_APP.value)
            addProperty("noteGuid", noteGuid)
            addProperty("resourceGuid", resourceGuid)
            addProperty("shardId", account.info().shardId)
            if (duration > 0)
                addProperty("duration", duration)
        }
        // The call runs on Schedulers.io() and its result arrives on the main thread, where result
        // updates the UI. Exceptions thrown while creating the service or request are caught below
        // and dropped without feedback.
        try {
            val api = RetrofitManager.singleton.retrofit!!.create(AudioTranscribeService::class.java)
            val authToken = account.authToken
            api.transcribeAudioInNote(authToken, jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (Timber.isLoggable(3, null)) {
                        Timber.rawLog(3, null, null, "NoteTranscribeController transcribeAudioInNote,$it")
                    }
                    // Passes activity, response and noteGuid in the order handleStatusCode reads
                    // them.
                    handleStatusCode(activity, it,noteGuid)
                }, {
                    //网络失败
                    result?.networkUnstable()
                    if (Timber.isLoggable(6, null)) {
                        Timber.rawLog(6, null, null, "NoteTranscribeController transcribeAudioInNote error=$it")
                    }
                })
        } catch (e: Throwable) {

        }
    }

    /**
     * Has no body; this class keeps no handle to the request subscription, so nothing is cancelled
     * here.
     */
    override fun stopTranscribe(vararg anys: Any) {
    }

    override fun onDestroy() {
    }

    companion object {
        const val TAG = "NoteTranscribeController"
    }


}
