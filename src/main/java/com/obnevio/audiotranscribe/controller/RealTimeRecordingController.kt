/*
 * Drives real-time recording and live transcription for a note: audio is captured by a worker and
 * encoded to MP3, a websocket session is opened for transcription, and status codes from the
 * websocket or the server are routed through handleStatusCode. A 66201 code is what actually
 * starts streaming (realStartRealTimeTranscribe) and reports the note–voice link; most error codes
 * stop transcription and show a notice. Final sentences arriving over RxBus are turned into HTML
 * spans and inserted into the note, with the sentence covering a user mark highlighted. uuidString
 * ties the websocket session, the upload and the report together and is cleared when recording
 * stops.
 */
package com.obnevio.audiotranscribe.controller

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
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.Utils
import com.evernote.util.Global.accountManager
import com.google.gson.JsonObject
import com.obnevio.audiotranscribe.bean.CommonResponse
import com.obnevio.audiotranscribe.common.BizType
import com.obnevio.audiotranscribe.common.TranscribeRequestType
import com.obnevio.audiotranscribe.common.TranscribeType
import com.obnevio.audiotranscribe.common.WordType
import com.obnevio.audiotranscribe.net.AudioTranscribeService
import com.obnevio.audiotranscribe.realtime.PcmToMp3Encoder
import com.obnevio.audiotranscribe.realtime.RealTimeRecordingWorker
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeCallback
import com.obnevio.audiotranscribe.result.TranscribeResult
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.everconnection.R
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

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import timber.log.Timber

class RealTimeRecordingController(override val fragment: NewNoteFragment<RichTextComposer<*>>) :
    TranscribeController(fragment) {
    /**
     * isLastSegmentHighLight lives in the companion, so it is shared by every controller instance
     * and keeps its value when a controller is recreated.
     */
    companion object {
        const val TAG = "RealTimeRecordingController"
        // 记录上一句是否处于高亮中
        private var isLastSegmentHighLight = false
    }

    // 实时转写的ws连接
    private var connection: WebSocketServiceConnection? = null

    // 是否展示额度不足提示
    private var ifShowNoQuotaDialog = false

    // 实时翻译Callback，用来填充UI做效果
    private var transcribeCallback: RealTimeTranscribeCallback? = null

    // 手动标记的时间点，用于高亮
    private var markTimeWhenTranscribing = 0L

    // 开始实时转写的时间
    private var startTranscribingTime: Long = 0L

    // 实时录音worker
    private var recordingWorker: RealTimeRecordingWorker? = null

    // 记录实时翻译弱网状况
    private var networkCallback: NetworkCallback? = null

    // 标记当前用户是否已经购买过时长
    var freeVoiceNoteBuyTimes = false
        /**
         * Written only in buyTimesSuccess, and only when the current session was marked as not
         * bought.
         */
        private set
    /**
     * One-shot timer that shows the last-minute banner; cancelled whenever transcription stops,
     * time is bought, or a new timer is set.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Session id; emptied in stopRecording and regenerated lazily by any start or report path that
     * finds it empty.
     */
    private var uuidString: String = ""

    /**
     * Holds the name passed to startRecording (or empty), reused as voiceTitle in the report
     * request.
     */
    private var recordingFileName: String = ""

    // 判断当前实时翻译是否是免费用户
    private val payingUserMap = ConcurrentHashMap<String, Boolean>()

    init {
        // If building the result helper throws, result keeps its prior value and every result?.
        // call below is skipped.
        try {
            result = TranscribeResult(fragment.requireActivity(), TranscribeType.AUDIO_REAL_TIME.value)
        } catch (e: Throwable) {
            //ignore
        }
        // Registration is what lets the two @RxBusSubscribe methods receive websocket events;
        // onDestroy unregisters.
        RxBus.getInstance().register(this)
        uuidString = UUID.randomUUID().toString()
        registerNetworkCallback()
        payingUserMap.clear()
    }

    /**
     * 设置是否已经购买过这条
     */
    fun setIsFreeTranscription(isBuyDuration: Boolean) {
        // Keyed by the current uuidString, so a later uuid change makes buyTimesSuccess miss this
        // entry.
        payingUserMap[uuidString] = isBuyDuration
    }

    /**
     * 设置实时翻译callback
     */
    fun setTranscribeCallback(callback: RealTimeTranscribeCallback) {
        this.transcribeCallback = callback
    }

    /**
     * 购买时长成功
     */
    fun buyTimesSuccess() {
        // Stops transcription only when the current session is recorded as false (not bought);
        // with no entry for the uuid, just the banner and timer are cleared.
        if (!payingUserMap.isNullOrEmpty() &&
            payingUserMap.containsKey(uuidString) &&
            payingUserMap[uuidString] == false
        ) {
            // 免费转写中购买了时长，先停止当前转写
            stopTranscribe(fragment.requireActivity())
            freeVoiceNoteBuyTimes = true
        }
        // Runs in every case, so the banner is hidden and the countdown dropped even when
        // transcription keeps going.
        fragment.hideNoTrialBanner()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 检查并开始实时转写，在实时录音中调用。
     */
    fun checkAndStartRealtimeTranscribe(activity: Activity, freeTimeInSeconds: Int, timeInSeconds: Int) {
        // Calls within 500 ms of the previous click are ignored.
        if (ViewUtils.doubleClick(500L)) {
            return
        }
        TranscribeTracker.trackRealTimeEvent("audio_recording_click_asr", fragment.noteGuid)
        val context = Evernote.getEvernoteApplicationContext()
        // Checks connectivity before quota so an offline user sees the no-network notice rather
        // than a quota one.
        if (Utils.isNetworkUnreachable(context)) {
            // 无网络
            result?.noNetwork()
            return
        }
        if (!isAudioTranscribeEnable()) {
            return
        }

        // Only when there is no free time but some bought time does the remaining time drive
        // banners; every other combination starts directly.
        if (freeTimeInSeconds == 0 && timeInSeconds > 0) {
            val duration = timeInSeconds * 1000L
            if (duration <= 0) {
                // 额度不足
                result?.noQuota(fragment.noteGuid)
            } else {
                startTranscribe(activity)
                // Example: timeInSeconds 45 gives 45,000 ms, so the banner shows at once; 3,600
                // seconds or more gives no banner and no timer.
                if (duration <= 60000L) {
                    // 剩余不足1分钟
                    fragment.showBuyDurationBannerNo1Minute()
                } else if (duration < 3600000L) {
                    // 1-60分钟，提供剩余时间小于最后一分钟banner
                    try {
                        countDownTimer?.cancel()
                        countDownTimer = null
                        // Fires when about one minute is left, plus 300 ms; e.g. 300 s gives
                        // 300,000 − 60,000 + 300 = 240,300 ms.
                        val realDuration = duration - 60000L + 300
                        // Interval equals the total, so the timer acts as a single delayed call to
                        // onFinish.
                        countDownTimer = object : CountDownTimer(realDuration, realDuration) {
                            override fun onTick(millisUntilFinished: Long) {
                                // ignore
                            }

                            override fun onFinish() {
                                fragment.showBuyDurationBannerNo1Minute()
                                countDownTimer?.cancel()
                                countDownTimer = null
                            }
                        }
                        countDownTimer?.start()
                    } catch (e: Throwable) {
                        // ignore
                    }
                }
            }
        } else {
            // Starts with no banner or timer.
            startTranscribe(activity)
        }
    }

    /**
     * 开始录音并编码为mp3，文件名为空时使用空字符串
     */
    fun startRecording(
        fileName: String?,
        errorCallback: Runnable,
        maxSizeReachedCallback: Runnable,
        maxSize: Long
    ) {
        fileName.let {
            // A null name becomes an empty string before it reaches the encoder.
            recordingFileName = it ?: ""
        }
        // The worker is created once and reused by later recordings on this controller.
        recordingWorker ?: let {
            recordingWorker = RealTimeRecordingWorker()
        }
        recordingWorker?.startRecording()
        // Encoding uses the same name stored above, so the file and the report title match.
        PcmToMp3Encoder.startEncode(recordingFileName, errorCallback, maxSizeReachedCallback, maxSize)
    }

    /**
     * Reports IDLE until startRecording has created a worker.
     */
    fun getRecordState(): RecordState = recordingWorker?.recordState ?: RecordState.IDLE

    fun pauseRecording() {
        recordingWorker?.pauseRecording()
    }

    fun resumeRecording() {
        recordingWorker?.resumeRecording()
    }

    fun setMarkTimeWhenTranscribing() {
        markTimeWhenTranscribing = System.currentTimeMillis()
    }

    /**
     * 实时开始 ws 翻译
     */
    fun realStartRealTimeTranscribe() {
        // A second start while the worker is already transcribing only notifies the result helper.
        recordingWorker?.let { worker ->
            if (worker.isTranscribing()) {
                result?.isTranscribing()
                return
            }
        }
        recordingWorker?.startTranscribe()
        if (TextUtils.isEmpty(uuidString)) {
            uuidString = UUID.randomUUID().toString()
        }
        // Upload is keyed by the same uuid used for the websocket session and the report.
        SendRecordingToServerController.start(uuidString)
        // Baseline for the mark offset in getFinalSegmentResult; until it is set, no segment is
        // highlighted.
        startTranscribingTime = System.currentTimeMillis()
    }

    fun stopRecording() {
        recordingWorker?.stopRecording()
        PcmToMp3Encoder.stopEncode()
        // Forces the next session to get a fresh uuid.
        uuidString = ""
        unregisterNetworkCallback()
    }

    override fun startTranscribe(vararg anys: Any) {
        if (anys.isNullOrEmpty()) {
            return
        }
        // Fragment is set inactive while a transcription session is being opened; stopTranscribe
        // sets it back.
        fragment.setActive(false)
        // Callers must pass a Context first; any other type throws ClassCastException.
        val context = anys[0] as Context
        // The connection object is reused until stopTranscribe nulls it.
        if (connection == null) {
            connection = object : WebSocketServiceConnection() {}
        }
        // Stopping first with the same connection drops any earlier session before a new one
        // starts on uuidString.
        connection?.let {
            // 断开上一次可能存在的连接
            RealTimeWebSocketService.stop(context, it)
            if (TextUtils.isEmpty(uuidString)) {
                uuidString = UUID.randomUUID().toString()
            }
            RealTimeWebSocketService.start(
                BizType.VOICE_NOTE_APP.value,
                uuidString,
                context,
                it
            )
        }
    }

    override fun stopTranscribe(vararg anys: Any) {
        if (anys.isNullOrEmpty()) {
            return
        }
        // Like startTranscribe, needs a Context as the first argument.
        fragment.setActive(true)
        val context = anys[0] as Context
        // 停止转写和上传，断开 websocket 连接
        recordingWorker?.stopTranscribe()
        // Streaming, upload and the websocket are all torn down together so none keeps running
        // alone.
        SendRecordingToServerController.stop()
        connection?.let {
            RealTimeWebSocketService.stop(context, it)
            // Nulling forces startTranscribe to build a new connection next time.
            connection = null
        }
        transcribeCallback?.onAbortTranscribe()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun setVolumeListener(volumeListener: RecordingService.VolumeListener) {
        recordingWorker?.setVolumeListener(volumeListener)
    }

    fun getAudioFilePath(): String = PcmToMp3Encoder.getAudioFilePath()

    override fun handleStatusCode(vararg anys: Any) {
        if (anys.isNullOrEmpty()) {
            return
        }
        try {
            // Expects exactly (Activity, CommonResponse, String); a wrong type or missing argument
            // lands in the catch below.
            val context = anys[0] as Activity
            val bean = anys[1] as CommonResponse
            val noteId = anys[2] as String
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "RealTimeRecordingController handleStatusCode ,code=${bean.code}")
            }
            val code = bean.code
            // Listed codes are ignored; unknown codes fall to else and stop transcription like a
            // network failure.
            when (code) {
                -1, 0, 66200, 66209, 66211 -> {
                    // ignore
                }

                // Only on this code does audio start streaming to the server.
                66201 -> {
                    // 通知UI展示实时翻译录音中状态效果
                    transcribeCallback?.onAllowRealTimeTranscribe()
                    realStartRealTimeTranscribe()
                    // The report response comes back into handleStatusCode, so its code goes
                    // through these same branches.
                    reportNoteWithVoice(context, noteId)
                    TranscribeTracker.trackRealTimeEvent(
                        "asr_success",
                        noteId
                    )
                    // 允许展示额度不足提示
                    setIfShowNoQuotaDiaolg(true)
                }

                66203 -> {
                    result?.timeout(bean.data)
                    stopTranscribe(context)
                }

                66204, 66207 -> {
                    // The flag is set by 66201 and cleared here, so repeated quota codes show one
                    // notice until the next 66201.
                    if (ifShowNoQuotaDialog) {
                        setIfShowNoQuotaDiaolg(false)
                        // 额度不足banner
                        result?.noQuota(noteId)
                        stopTranscribe(context)
                        fragment.hideNoTrialBanner()
                    }
                }

                66208 -> {
                    result?.noFreeQuota(noteId)
                    stopTranscribe(context)
                    fragment.hideNoTrialBanner()
                }

                66705 -> {
                    result?.networkUnstable()
                    stopTranscribe(context)
                }

                else -> {
                    // 其他所有的不可用，都转为弱网banner，包含没网络的情况
                    result?.networkUnstable()
                    stopTranscribe(context)
                    fragment.hideNoTrialBanner()
                }
            }
        } catch (e: Throwable) {
            //即便当前ws连接，也提供弱网banner
            result?.networkUnstable()
            // Any failure above, including a bad cast, ends as a weak-network notice and a stop.
            stopTranscribe(fragment.requireActivity())
        }
    }

    /**
     * 上报笔记与录音的关联
     */
    fun reportNoteWithVoice(activity: Activity, noteGuid: String) {
        // Skips the report for logged-out accounts, for an empty note guid (shows a sync toast)
        // and when offline.
        val account: AppAccount = accountManager().account
        // 未登录不上报
        if (!account.isLoggedIn) {
            return
        }
        if (TextUtils.isEmpty(noteGuid)) {
            result?.toast(fragment.getString(R.string.toast_sync_note))
            return
        }

        if (Utils.isNetworkUnreachable(activity)) {
            result?.noNetwork()
            return
        }

        if (TextUtils.isEmpty(uuidString)) {
            uuidString = UUID.randomUUID().toString()
        }

        // Body links the note guid to the voice uuid and recording name.
        val requestJson = JsonObject().apply {
            addProperty("requestType", TranscribeRequestType.VOICE_NOTE_APP.value)
            addProperty("noteGuid", noteGuid)
            addProperty("voiceUUID", uuidString)
            addProperty("voiceTitle", recordingFileName)
        }

        try {
            // Request runs on the io scheduler and its result is handled on the main thread;
            // errors show the weak-network notice, and a failure to build the call is swallowed.
            RetrofitManager.singleton.retrofit!!
                .create(AudioTranscribeService::class.java)
                .reportNoteWithVoice(
                    account.authToken, requestJson
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean: CommonResponse ->
                    handleStatusCode(activity, bean, noteGuid)
                }) { e: Throwable ->
                    result?.networkUnstable()
                    if (Timber.isLoggable(Log.ERROR, null)) {
                        Timber.rawLog(Log.ERROR, null, null, "RealTimeRecordingController transcribeAudioInNote error=$e")
                    }
                }
        } catch (e: Throwable) {
            // ignore
        }
    }

    @RxBusSubscribe
    @Keep
    fun onReceiveWebSocketStatusCode(statusBean: WebSocketConnectStatusBean) {
        // Only failed-status events are handled.
        if (statusBean.status) {
            // 连接正常，不处理
            return
        }
        val statusCode = statusBean.code
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "RealTimeRecordingController onReceiveWebSocketStatusCode ,code=$statusCode")
        }
        // Returns when the fragment is detached, since requireActivity would throw.
        fragment.activity ?: return
        val handleBean = CommonResponse(statusCode, "", statusBean.message, statusBean.data)
        handleStatusCode(fragment.requireActivity(), handleBean, fragment.noteGuid)
    }

    @RxBusSubscribe
    @Keep
    fun onReceiveTranscribeResult(bean: WebSocketReceiveRealTimeBean?) {
        bean ?: return
        // This code is passed to handleStatusCode, which ignores it; segments in the same bean are
        // still processed.
        if (bean.code == 66209 && fragment.activity != null) {
            val commonResponse =
                CommonResponse(bean.code, "", "", "")
            handleStatusCode(fragment.requireActivity(), commonResponse, fragment.noteGuid)
        }

        // Only the first segment is used.
        val segments = bean.segmentList
        if (segments.isNullOrEmpty()) {
            return
        }
        // 实时显示转写中的文字
        segments[0].let { segment ->
            val result = if (segment.finalStatus) " " else segment.result
            // A final segment sends a single space, replacing the live text before the sentence is
            // inserted.
            transcribeCallback?.populateTranscribeUI(result)
        }

        // 句子结束后写入笔记
        segments[0].let { segment ->
            if (segment.finalStatus) {
                // Inserts only non-empty HTML; getFinalSegmentResult returns empty only for a null
                // segment.
                getFinalSegmentResult(segment).let {
                    if (!TextUtils.isEmpty(it)) {
                        fragment.insertTranscribeTextToNote(it)
                    }
                }
            }
        }
    }

    /**
     * 生成最终句子的HTML，标记点所在句高亮
     */
    fun getFinalSegmentResult(segment: WebSocketReceiveRealTimeBean.Segment?):
            String {
        if (segment == null) return ""
        // Highlights when the mark's offset from start falls inside the segment; e.g. start
        // 10,000, mark 25,000 gives 15,000, inside begin 14,000 and end 16,500.
        val isHighLight = markTimeWhenTranscribing > 0L &&
                startTranscribingTime > 0L &&
                markTimeWhenTranscribing - startTranscribingTime > 0L &&
                (segment.beginTime <= markTimeWhenTranscribing - startTranscribingTime) &&
                (segment.endTime >= markTimeWhenTranscribing - startTranscribingTime)
        val isNeedHighLight = checkLastSegmentIsHighLight(isHighLight, segment)
        // Gives either a span with a background style or one with data-en-clipboard="true"; the
        // text is HTML-encoded and a null result becomes empty.
        return "<span ${if (isHighLight || isNeedHighLight) "style=\"background-color: rgb(200, 240, 215)" else
            "data-en-clipboard=\"true"}\">${TextUtils.htmlEncode(segment.result.orEmpty())}</span>"
    }

    /**
     * 标记点之后的句子保持高亮，直到遇到标点断句
     */
    fun checkLastSegmentIsHighLight(isHighLight: Boolean, segment: WebSocketReceiveRealTimeBean.Segment): Boolean {
        // Once set, the flag stays on across segments until one whose first word is punctuation
        // arrives.
        if (isHighLight) {
            isLastSegmentHighLight = true
        }
        if (isLastSegmentHighLight) {
            val wordList = segment.wordList
            // Only that punctuation-led segment returns true and clears the flag; segments in
            // between return false.
            if (!wordList.isNullOrEmpty() && wordList[0].type == WordType.TYPE_PUNCTUATION.value) {
                // 遇到标点断句时结束高亮
                isLastSegmentHighLight = false
                return true
            }
        }
        return false
    }

    /**
     * Unregisters from RxBus before stopping, so no late events reach a destroyed fragment.
     */
    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        stopTranscribe(fragment.requireActivity())
        unregisterNetworkCallback()
        payingUserMap.clear()
    }

    fun registerNetworkCallback() {
        // register network
        if (networkCallback == null) {
            // The same callback object is reused for every registration.
            networkCallback = NetworkCallback()
        }
        try {
            val request = NetworkRequest.Builder().build()
            val connectMgr = Evernote.getEvernoteApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: throw NullPointerException("null cannot be cast to non-null type android.net.ConnectivityManager")
            // A request built with no criteria, so the callback hears about all networks; failures
            // are only logged.
            connectMgr.registerNetworkCallback(
                request,
                networkCallback!!
            )
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "RealTimeRecordingController,registerNetworkCallback error:$e")
            }
        }
    }

    /**
     * 注销网络监听
     */
    fun unregisterNetworkCallback() {
        try {
            // Unregistering leaves the field set, and errors are only logged.
            if (networkCallback != null) {
                (Evernote.getEvernoteApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager?)?.unregisterNetworkCallback(
                    networkCallback!!
                )
            }
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "RealTimeRecordingController, unregisterNetworkCallback error:$e")
            }
        }
    }

    /**
     * 提示网络不稳定
     */
    fun setCheckRealtimeTranscribeNetError() {
        result?.networkUnstable()
    }

    /**
     * 设置是否展示额度不足提示
     */
    fun setIfShowNoQuotaDiaolg(ifShowNoQuotaDialog: Boolean) {
        this.ifShowNoQuotaDialog = ifShowNoQuotaDialog
    }

    /**
     * Logs availability and loss at debug level; nothing here changes controller state.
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

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // True for a validated network that is neither Wi-Fi nor cellular.
            val infoOfPoor = networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED
            ) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            if (infoOfPoor) {
                // 仅检测，不做处理
            }
        }
    }
}
