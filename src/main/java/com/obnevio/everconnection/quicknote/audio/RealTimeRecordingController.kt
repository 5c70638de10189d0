/*
 * Runs real-time transcription for a quick note: a RealTimeRecordingWorker and PcmToMp3Encoder
 * capture the audio, while a bound RealTimeWebSocketService streams it and posts results and
 * status codes over RxBus. startRecording has to run first so that the worker exists.
 * checkAndStartRealtimeTranscribe then restarts the socket service, whose ready callback sends the
 * recording's uuid. The status codes that come back are routed through handleStatusCode, where
 * 66201 starts the worker, the upload and the note report. Partial segments are kept in tmpContent
 * and final ones in transcribeResultSb, and the callback always gets them joined. uuidString ties
 * one recording together across the socket, the upload, the report and payingUserMap; it is
 * cleared by stopRecording and created again lazily when next needed.
 */
package com.obnevio.everconnection.quicknote.audio

import com.evernote.util.accountManager
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.audio.RecordingService
import com.evernote.audio.record.RecordState
import com.evernote.client.AppAccount
import com.evernote.ui.helper.Utils
import com.google.gson.JsonObject
import com.obnevio.audiotranscribe.bean.CommonResponse
import com.obnevio.audiotranscribe.common.BizType
import com.obnevio.audiotranscribe.common.TranscribeRequestType
import com.obnevio.audiotranscribe.common.TranscribeType
import com.obnevio.audiotranscribe.common.WordType
import com.obnevio.audiotranscribe.controller.SendRecordingToServerController
import com.obnevio.audiotranscribe.net.AudioTranscribeService
import com.obnevio.audiotranscribe.realtime.PcmToMp3Encoder
import com.obnevio.audiotranscribe.realtime.RealTimeRecordingWorker
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeCallback
import com.obnevio.audiotranscribe.result.TranscribeResult
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.everconnection.R
import com.obnevio.everconnection.quicknote.QuickNoteFragment
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ViewUtils
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import com.obnevio.websocket.service.WebSocketServiceConnection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The fragment gives the activity and noteGuid used whenever a status code comes in through RxBus
 * rather than as a direct reply.
 */
class RealTimeRecordingController(private val fragment: QuickNoteFragment) :
    TranscribeController(fragment) {

    companion object {
        const val TAG = "RealTimeRecordingController"
        /**
         * Lives in the companion object, so every instance of this controller shares this
         * highlight carry-over flag.
         */
        private var isLastSegmentHighLight = false
    }

    /**
     * Set to true only after code 66201 is handled, and cleared the first time 66204 or 66207 acts
     * on it, so the no-quota result is shown at most once per allowed start.
     */
    private var ifShowNoQuotaDialog = false

    private var markTimeWhenTranscribing = 0L

    private var recordingFileName = ""

    private var startTranscribingTime = 0L

    private var countDownTimer: CountDownTimer? = null

    /**
     * Written only by buyTimesSuccess, and only when the current recording was marked in
     * payingUserMap as not bought.
     */
    var freeVoiceNoteBuyTimes = false
        private set

    /**
     * 判断是否是单次转写时长购买
     */
    private val payingUserMap = ConcurrentHashMap<String, Boolean>()

    private var recordingWorker: RealTimeRecordingWorker? = null

    private var transcribeCallback: RealTimeTranscribeCallback? = null

    private var connection: WebSocketServiceConnection? = null

    /**
     * Read from PcmToMp3Encoder on each access rather than stored here.
     */
    val audioFilePath: String
        get() = PcmToMp3Encoder.getAudioFilePath()

    /**
     * Holds only finalized segment text. The current partial text lives apart in tmpContent, so a
     * later revision of a partial segment replaces it instead of adding to it.
     */
    private val transcribeResultSb = StringBuilder()

    private var tmpContent = ""

    private var uuidString = ""

    private var networkCallback: NetworkCallback? = null

    /**
     * Reports IDLE until startRecording has created the worker.
     */
    val recordState: RecordState
        get() = recordingWorker?.recordState ?: RecordState.IDLE

    init {
        try {
            // If requireActivity throws because the fragment has no activity, the error is
            // swallowed and construction goes on.
            result = TranscribeResult(this.fragment.requireActivity(), TranscribeType.AUDIO_REAL_TIME.value)
        } catch (e: Throwable) {
        }
        // 实时转写要等待结果
        RxBus.getInstance().register(this)
        // 每条录音唯一 UUID
        uuidString = UUID.randomUUID().toString()
        // Each instance registers its own callback; stopRecording and onDestroy both unregister
        // it.
        registerNetworkCallback()
        payingUserMap.clear()
    }

    fun setVolumeListener(volumeListener: RecordingService.VolumeListener) {
        recordingWorker?.setVolumeListener(volumeListener)
    }

    fun pauseRecording() {
        recordingWorker?.pauseRecording()
    }

    fun appendTmpTranscribeResult() {
        // Moves the current partial text into the final buffer and redraws. tmpContent is left as
        // it is.
        transcribeResultSb.append(tmpContent)
        transcribeCallback?.populateTranscribeUI(transcribeResultSb.toString())
    }

    fun resumeRecording() {
        recordingWorker?.resumeRecording()
    }

    fun stopRecording() {
        recordingWorker?.stopRecording()
        PcmToMp3Encoder.stopEncode()
        // Clearing the uuid makes the next socket start, upload or report generate a fresh one, so
        // a new recording never reuses the old id.
        uuidString = ""
        unregisterNetworkCallback()
    }

    private fun realStartRealTimeTranscribe() {
        // If the worker is already transcribing, it only reports that and returns, so the upload
        // is not started twice for one uuid.
        if (recordingWorker != null && recordingWorker!!.isTranscribing()) {
            result?.isTranscribing()
            return
        }
        // When no worker exists this step is skipped, but the upload below still starts.
        recordingWorker?.startTranscribe()
        if (TextUtils.isEmpty(uuidString)) {
            uuidString = UUID.randomUUID().toString()
        }
        // The upload is keyed by the same uuid that was sent over the socket and will be sent as
        // voiceUUID in the note report.
        SendRecordingToServerController.start(uuidString)
        startTranscribingTime = System.currentTimeMillis()
    }

    fun startRecording(
        fileName: String?,
        errorCallback: Runnable,
        maxSizeReachedCallback: Runnable,
        maxSize: Long
    ) {
        recordingFileName = fileName ?: ""
        // The worker is created once and reused by later recordings of this controller.
        if (null == recordingWorker) {
            recordingWorker = RealTimeRecordingWorker()
        }
        recordingWorker?.startRecording()
        // A null fileName has become an empty string here. The same name is later sent as
        // voiceTitle in reportNoteWithVoice.
        PcmToMp3Encoder.startEncode(
            recordingFileName,
            errorCallback,
            maxSizeReachedCallback,
            maxSize
        )
    }

    fun setMarkTimeWhenTranscribing() {
        markTimeWhenTranscribing = System.currentTimeMillis()
    }

    /**
     * Opens the socket of the bound service for this recording, with its uuid as the state. The
     * server's 66201 answer then starts the upload (see handleStatusCode).
     */
    private fun startTransfer() {
        // Does nothing while no service is bound.
        connection?.realTimeService?.let {
            if (TextUtils.isEmpty(uuidString)) {
                uuidString = UUID.randomUUID().toString()
            }
            it.binder.setParams(uuidString, it.LANGUAGE_TYPE, BizType.VOICE_NOTE_APP.value)
        }
    }

    override fun startTranscribe(vararg anys: Any?) {
        if (anys.isEmpty()) {
            return
        }
        // The first argument must be a Context, or the cast throws.
        val transcribeContext = anys[0] as Context
        if (connection == null) {
            // Created once and kept until stopTranscribe clears it. The ready callback forwards to
            // startTransfer, which sends the uuid.
            connection = object : WebSocketServiceConnection() {
                override fun onWebSocketReady(service: RealTimeWebSocketService) {
                    startTransfer()
                }
            }
        }
        connection?.let { connection ->
            RealTimeWebSocketService.stop(transcribeContext, connection)
            if (TextUtils.isEmpty(uuidString)) {
                uuidString = UUID.randomUUID().toString()
            }
            RealTimeWebSocketService.start(
                BizType.VOICE_NOTE_APP.value,
                uuidString,
                transcribeContext,
                connection
            )
        }
    }

    override fun stopTranscribe(vararg anys: Any?) {
        if (anys.isEmpty()) {
            return
        }
        val transcribeContext = anys[0] as Context
        // The steps run in this order: worker, upload, socket service, then the abort callback.
        // Clearing connection makes the next startTranscribe build a new one, and a second stop
        // skips the service step.
        recordingWorker?.stopTranscribe()
        SendRecordingToServerController.stop()
        connection?.let {
            RealTimeWebSocketService.stop(transcribeContext, it)
            connection = null
        }
        transcribeCallback?.onAbortTranscribe()
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    private fun reportNoteWithVoice(transcribeActivity: Activity, noteGuid: String) {
        // A logged-out account returns silently, with no result shown.
        val account: AppAccount = accountManager().account
        if (!account.isLoggedIn) {
            return
        }
        if (TextUtils.isEmpty(noteGuid)) {
            // With no note guid the report cannot be made, so only a toast is shown.
            result?.toast(transcribeActivity.getString(R.string.toast_sync_note))
            return
        }
        if (Utils.isNetworkUnreachable(transcribeActivity)) {
            result?.noNetwork()
            return
        }
        uuidString = if (TextUtils.isEmpty(uuidString)) {
            UUID.randomUUID().toString()
        } else {
            uuidString
        }
        // The request body carries the request type, the note guid, the recording uuid and the
        // recording file name.
        val conversionParam = JsonObject().apply {
            addProperty("requestType", TranscribeRequestType.VOICE_NOTE_APP.value)
            addProperty("noteGuid", noteGuid)
            addProperty("voiceUUID", uuidString)
            addProperty("voiceTitle", recordingFileName)
        }
        try {
            // If retrofit is null or creating the service throws, the catch below swallows it, so
            // no request is sent and nothing is shown.
            val service = RetrofitManager.singleton.retrofit!!
                .create(AudioTranscribeService::class.java)
            service.reportNoteWithVoice(account.authToken, conversionParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The reply goes through the same code table as socket status codes, with
                        // this activity and noteGuid.
                        handleStatusCode(transcribeActivity, it, noteGuid)
                    },
                    {
                        // A failed report only shows network instability; the worker and upload
                        // keep running.
                        result?.networkUnstable()
                        if (Timber.isLoggable(Log.ERROR, null)) {
                            Timber.rawLog(
                                Log.ERROR,
                                null,
                                null,
                                "RealTimeRecordingController transcribeAudioInNote error=$it"
                            )
                        }
                    })
        } catch (e: Throwable) {
        }
    }

    /**
     * Expects, in this order, an Activity, a CommonResponse and a note guid. A missing argument or
     * a wrong type throws inside the try, and the catch shows network instability and stops. For
     * example, code 66208 calls noFreeQuota with the guid and then stops transcription.
     */
    override fun handleStatusCode(vararg anys: Any?) {
        if (anys.isEmpty()) {
            return
        }
        try {
            val transcribeActivity = anys[0] as Activity
            val response = anys[1] as CommonResponse
            val noteGuid = anys[2] as String
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "RealTimeRecordingController handleStatusCode ,code=${response.code}")
            }
            when (response.code) {
                -1, 0, 66200, 66209, 66211 -> {
                }
                66203 -> {
                    // Passes the response data on to the timeout result before stopping.
                    result?.timeout(response.data)
                    stopTranscribe(transcribeActivity)
                }
                66204, 66207 -> {
                    // Acts only once after each 66201, because the flag is cleared right away.
                    if (ifShowNoQuotaDialog) {
                        setIfShowNoQuotaDiaolg(false)
                        result?.noQuota(noteGuid)
                        stopTranscribe(transcribeActivity)
                    }
                }
                66208 -> {
                    result?.noFreeQuota(noteGuid)
                    stopTranscribe(transcribeActivity)
                }
                66705 -> {
                    result?.networkUnstable()
                    stopTranscribe(transcribeActivity)
                }
                66201 -> {
                    // The callback is told first, then the worker and upload start, then the note
                    // is reported and tracked. Setting the flag last lets a later quota code act.
                    transcribeCallback?.onAllowRealTimeTranscribe()
                    realStartRealTimeTranscribe()
                    reportNoteWithVoice(transcribeActivity, noteGuid)
                    TranscribeTracker.trackRealTimeEvent(
                        "asr_success",
                        noteGuid
                    )
                    setIfShowNoQuotaDiaolg(true)
                }
                else -> {
                    // Any code not listed is treated like network instability and ends
                    // transcription.
                    result?.networkUnstable()
                    stopTranscribe(transcribeActivity)
                }
            }
        } catch (throwable: Throwable) {
            // Show the default info and stop transcribing.
            result?.networkUnstable()
            // Uses the fragment's activity because the passed argument may itself be what failed.
            stopTranscribe(fragment.requireActivity())
        }
    }

    override fun onDestroy() {
        // Unregistering first stops further beans from reaching handleStatusCode while teardown
        // runs. requireActivity throws if the fragment is already detached.
        RxBus.getInstance().unregister(this)
        stopTranscribe(fragment.requireActivity())
        unregisterNetworkCallback()
        payingUserMap.clear()
        transcribeResultSb.clear()
    }

    @Keep
    @RxBusSubscribe
    fun onReceiveTranscribeResult(bean: WebSocketReceiveRealTimeBean?) {
        if (bean == null) {
            return
        }
        // 66209 is routed through handleStatusCode, which takes no action for it, and processing
        // then goes on to the segments.
        if (bean.code == 66209 && fragment.activity != null) {
            val response = CommonResponse(bean.code, "", "", "")
            handleStatusCode(fragment.requireActivity(), response, fragment.noteGuid)
        }
        val segments = bean.segmentList
        if (segments.isNullOrEmpty()) {
            return
        }
        // Only the first segment of a bean is used.
        val realTimeSegment = segments[0]
        // Example: partial "hel" then partial "hello" shows final text plus "hello". A final
        // "hello." is appended to the buffer and tmpContent becomes a single space, so the display
        // is the buffer plus " ".
        tmpContent = if (realTimeSegment.finalStatus) {
            " "
        } else {
            realTimeSegment.result
        }
        if (realTimeSegment.finalStatus) {
            val result: String = realTimeSegment.result
            if (!TextUtils.isEmpty(result)) {
                transcribeResultSb.append(result)
            }
        }
        transcribeCallback?.run {
            populateTranscribeUI(transcribeResultSb.toString() + tmpContent)
        }
    }

    fun buyTimesSuccess() {
        // Stops transcription only when the current uuid was marked false through
        // setIsFreeTranscription, and then raises freeVoiceNoteBuyTimes. The timer is cancelled in
        // every case.
        if (!payingUserMap.isEmpty() && payingUserMap.containsKey(uuidString) && payingUserMap[uuidString] == false) {
            stopTranscribe(fragment.requireActivity())
            freeVoiceNoteBuyTimes = true
        }
        countDownTimer?.cancel()
        countDownTimer = null
    }

    @Keep
    @RxBusSubscribe
    fun onReceiveWebSocketStatusCode(statusBean: WebSocketConnectStatusBean) {
        // Beans with status true are ignored; only status false reaches the code table.
        if (statusBean.status) {
            return
        }
        val code = statusBean.code
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "RealTimeRecordingController onReceiveWebSocketStatusCode ,code=$code")
        }
        // Without an attached activity there is nothing to show results on, so the code is
        // dropped.
        if (fragment.activity == null) {
            return
        }
        // Carries the message and data over, so for example the data of a 66203 reaches
        // result.timeout.
        val response = CommonResponse(code, "", statusBean.message, statusBean.data)
        handleStatusCode(fragment.requireActivity(), response, fragment.noteGuid)
    }

    fun setIfShowNoQuotaDiaolg(ifShowNoQuotaDialog: Boolean) {
        this.ifShowNoQuotaDialog = ifShowNoQuotaDialog
    }

    fun setTranscribeCallback(callback: RealTimeTranscribeCallback) {
        this.transcribeCallback = callback
    }

    fun checkAndStartRealtimeTranscribe(activity: Activity) {
        // Returns early when ViewUtils.doubleClick reports a repeat within 500 ms.
        if (ViewUtils.doubleClick(500L)) {
            return
        }
        // Uses the application context, so the check does not depend on the passed activity.
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            result?.noNetwork()
            return
        }
        // The feature gate fails silently, with no result shown.
        if (!isAudioTranscribeEnable) {
            return
        }
        startTranscribe(activity)
    }

    fun checkLastSegmentIsHighLight(
        isHighLight: Boolean,
        segment: WebSocketReceiveRealTimeBean.Segment
    ): Boolean {
        // Example: isHighLight=true with a first word "Hello" sets the flag and returns false. The
        // next call with isHighLight=false whose first word is punctuation clears the flag and
        // returns true.
        if (isHighLight) {
            isLastSegmentHighLight = true
        }
        if (isLastSegmentHighLight) {
            // 上一句高亮且当前句以标点开头时可高亮
            segment.wordList?.run {
                if (isNotEmpty() && (this[0].type == WordType.TYPE_PUNCTUATION.value)) {
                    isLastSegmentHighLight = false
                    return true
                }
            }
        }
        return false
    }

    fun setIsFreeTranscription(isBuyDuration: Boolean) {
        // Keyed by the uuid current at the time of the call, so buyTimesSuccess sees it only while
        // that uuid is still current.
        payingUserMap[uuidString] = isBuyDuration
    }

    fun setCheckRealtimeTranscribeNetError() {
        result?.networkUnstable()
    }

    private fun registerNetworkCallback() {
        if (networkCallback == null) {
            networkCallback = NetworkCallback()
        }
        try {
            // An empty builder yields the default request, so the callback hears about matching
            // networks in general rather than one transport.
            val request = NetworkRequest.Builder()
                .build()
            val manager =
                Evernote.getEvernoteApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Registering the same callback object twice makes ConnectivityManager throw; the
            // catch only logs it.
            manager.registerNetworkCallback(request, networkCallback!!)
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "RealTimeRecordingController,registerNetworkCallback error:$e")
            }
        }
    }

    /**
     * Unregistering a callback that is not registered throws; the catch logs it, so calling this
     * from both stopRecording and onDestroy does not crash.
     */
    private fun unregisterNetworkCallback() {
        try {
            if (networkCallback != null) {
                val manager: ConnectivityManager? =
                    Evernote.getEvernoteApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                manager?.unregisterNetworkCallback(networkCallback!!)
            }
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "RealTimeRecordingController, unregisterNetworkCallback error:$e")
            }
        }
    }

    /**
     * An inner class, so it can reach the controller. Availability and loss events are only
     * logged.
     */
    inner class NetworkCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "RealTimeRecordingController, onAvailable ,$network")
                }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "RealTimeRecordingController,  onLost $network")
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Checks whether the network is validated, then tells Wi-Fi apart from cellular
            // transport.
            when {
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    }
                }
            }
        }
    }
}
