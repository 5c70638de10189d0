/*
 * Captures microphone PCM on a dedicated worker thread and passes each full buffer to the MP3
 * encoder queue, and also to the server upload queue while transcription is on. Start and resume
 * build a fresh AudioRecord, start it, spawn the thread that executes run(), and begin a
 * main-thread Handler loop that pushes the latest volume to the listener every 50 ms. Pause and
 * stop tear this down: release the recorder, clear the transcription flag, interrupt the thread
 * and cancel the volume messages. The caller and the worker thread share the isRecording flag and
 * the audioRecord field, and the read loop exits once either is cleared.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evernote.audio.RecordingService
import com.evernote.audio.record.RecordState
import com.obnevio.audiotranscribe.common.BizType
import com.obnevio.audiotranscribe.controller.SendRecordingToServerController
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10
import timber.log.Timber

/**
 *  <p>Using for the real-time data acquisition of the microphone.</p>
 */
class RealTimeRecordingWorker : Runnable, RecordAction {
    /**
     * run() sizes its read buffer from this instance, while initAudioRecord builds the AudioRecord
     * from a separate TranscribeAudio.
     */
    val format = TranscribeAudio()

    private var audioRecord: AudioRecord? = null

    /**
     * If the current status is `true` means the recording in progress.
     */
    private var isRecording = AtomicBoolean(false)

    /**
     * If `true`, the recorded PCM data is also sent for real-time transcription.
     */
    private var isTranscribing = AtomicBoolean(false)

    private var thread: Thread? = null

    private var volumeListener: RecordingService.VolumeListener? = null

    /**
     * Holds the last computed level. The worker thread writes it in run(), and updateVolume reads
     * it on the main thread.
     */
    private var volume: Double = 0.0

    /**
     * Set by the start, pause, resume and stop actions. realStartRecording resets it to IDLE on
     * failure.
     */
    private var currentStatus: RecordState = RecordState.IDLE

    val recordState: RecordState
        get() = currentStatus

    /**
     * <p>Periodically delivers the current volume to the volume listener on the main thread.<p/>
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Other message codes are ignored, so only MSG_GET_VOLUME drives the volume polling
            // loop.
            if (msg.what == MSG_GET_VOLUME) {
                updateVolume()
            }
        }
    }

    override fun run() {
        // run() does nothing unless startThread has registered a thread first.
        thread ?: return
        if (Timber.isLoggable(Log.DEBUG)) Timber.d("starting recording ${thread?.name}")
        if (!isRecording.get()) {
            return
        }
        val bufferSize = format.bufferSize
        val records = ByteArray(bufferSize)
        // The loop ends when stopAudioRecord nulls audioRecord or when a stop or pause clears
        // isRecording.
        while (audioRecord != null && isRecording.get()) {
            try {
                val audioRecord = audioRecord!!
                val readBytes = audioRecord.read(records, 0, bufferSize)
                // The level is computed from the whole buffer even when the read was short, so it
                // can include bytes left from an earlier read.
                volume = calculateVolume(records)
                // A short or failed read is not forwarded to the encoder or the upload queue.
                if (readBytes != bufferSize) {
                    if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                        audioRecord.recordingState
                    }
                    continue
                }

                if (isTranscribing.get()) {
                    sendPcmDataToWebSocket(records)
                }
                sendPcmDataToMp3Encoder(records)
            } catch (e: Exception) {
                // The exception is only logged, and the loop keeps reading while the recorder and
                // flag remain set.
                Timber.e("RealTimeTranscribeWorker real-time error :${e.message}")
            }
        }
    }

    /**
     * Convert the PCM data to volume dB,
     * the result range is between 0 and 40.
     * @param bufferRead byte array of audio PCM data from [AudioRecord]
     * @return dB value
     */
    private fun calculateVolume(bufferRead: ByteArray): Double {
        var sum = 0.0
        // Reads the buffer as little-endian 16-bit pairs, so the buffer length must be even.
        for (i in 0..bufferRead.lastIndex step 2) {
            var v1 = bufferRead[i].toInt() and 0xFF
            val v2 = bufferRead[i + 1].toInt() and 0xFF
            val temp = v1 + (v2 shl 8)
            // Values at or above 32768 are negative samples, and 65535 - temp gives roughly their
            // magnitude.
            v1 = if (temp < 32768) {
                temp
            } else {
                65535 - temp
            }
            sum += abs(v1).toDouble()
        }
        // The sum is divided by the byte count and again by two. For example, with two samples of
        // magnitude 1000 in a 4-byte buffer, 2000/4/2 = 250, and 10*log10(251) ≈ 24. An all-zero
        // buffer gives 10*log10(1) = 0.
        return 10 * log10(1 + sum / bufferRead.size / 2)
    }

    private fun initAudioRecord() {
        val audio = TranscribeAudio()
        try {
            // If construction throws, audioRecord keeps its previous value, which stop() has
            // already set to null.
            audioRecord = AudioRecord(
                audio.audioSource,
                audio.sampleRateInHz,
                audio.channelConfig,
                audio.audioFormat,
                audio.bufferSize
            )
        } catch (e: Exception) {
            Timber.e("initAudioRecord error:${e.message}")
        }
    }

    /**
     * <p>Sets the listener for the voice dB value.</p>
     */
    fun setVolumeListener(listener: RecordingService.VolumeListener) {
        this.volumeListener = listener
    }

    val isRunning: Boolean
        get() = isRecording.get()

    fun isTranscribing(): Boolean = isTranscribing.get()

    private fun realStartRecording() {
        try {
            // Any earlier worker thread is interrupted before a new recorder and thread are
            // created.
            stopThread()
            initAudioRecord()
            // If initAudioRecord left audioRecord null, this throws, and the catch below resets
            // the flag, status and recorder.
            audioRecord!!.startRecording()
            if (Timber.isLoggable(Log.DEBUG)) {
                Timber.d("realStartRecording state=${audioRecord!!.state}, recordingState=${audioRecord!!.recordingState}")
            }
            // The thread must start after isRecording is set and the recorder is started;
            // otherwise run() returns at once.
            startThread()
            // 采集音频的同时，将音频调用接口在UI绘制音频波纹图
            handler.sendEmptyMessage(MSG_GET_VOLUME)
        } catch (e: Exception) {
            Timber.e("startRecording error:$e")
            isRecording.set(false)
            currentStatus = RecordState.IDLE
            audioRecord?.release()
            audioRecord = null
        }
    }

    private fun startThread() {
        val worker = Thread(this, "RealTimeRecordingWorker")
        thread = worker
        worker.start()
    }

    private fun stopThread() {
        try {
            thread?.let {
                // The field is cleared only in the branch that interrupts the thread.
                if (it.isAlive || Thread.currentThread().id != it.id) {
                    it.interrupt()
                    thread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopAudioRecord() {
        try {
            audioRecord?.let {
                // The recorder is stopped and released only when initialized, but the field is
                // nulled in every case, which ends the run() loop.
                if (it.state == AudioRecord.STATE_INITIALIZED) {
                    it.stop()
                    it.release()
                }
            }
            audioRecord = null
        } catch (e: Exception) {
            Timber.e("stopAudioRecord error:$e")
        }
    }

    /**
     * Queue the PCM data for MP3 encoding on the local side only.
     */
    private fun sendPcmDataToMp3Encoder(data: ByteArray?) {
        data?.let { PcmToMp3Encoder.addPcmDataToQueue(it) }
    }

    private fun sendPcmDataToWebSocket(data: ByteArray?) {
        data?.let {
            SendRecordingToServerController.addToQueue(BizType.VOICE_NOTE_APP.value, it)
        }
    }

    fun startTranscribe() {
        // Repeated calls have no effect; only a change from false to true succeeds.
        isTranscribing.compareAndSet(false, true)
    }

    fun stopTranscribe() {
        isTranscribing.compareAndSet(true, false)
    }

    override fun pauseRecording() {
        currentStatus = RecordState.PAUSE
        isRecording.compareAndSet(true, false)
        // stop() also clears isTranscribing, so after a resume, transcription stays off until
        // startTranscribe is called again.
        stop()
    }

    override fun resumeRecording() {
        currentStatus = RecordState.RECORDING
        isRecording.compareAndSet(false, true)
        // realStartRecording clears isRecording when it fails, which is the signal checked on the
        // next line.
        realStartRecording()
        // A failed resume leaves the recording paused, not idle, so it can still be finished.
        if (!isRecording.get()) currentStatus = RecordState.PAUSE
    }

    /**
     * Start the real-time PCM recording audio task.
     */
    override fun startRecording() {
        currentStatus = RecordState.RECORDING
        isRecording.compareAndSet(false, true)
        // Unlike resume, a failed start leaves the status at IDLE, as set by realStartRecording's
        // catch.
        realStartRecording()
    }

    /**
     * Stop the real-time PCM recording audio task.
     */
    override fun stopRecording() {
        try {
            currentStatus = RecordState.STOP
            isRecording.compareAndSet(true, false)
            stop()
        } catch (e: Exception) {
            Timber.e("stop audio recording error:$e")
        }
    }

    private fun stop() {
        // The recorder is released first so the read loop ends; then the thread is interrupted and
        // volume polling is cancelled.
        stopAudioRecord()
        stopTranscribe()
        stopThread()
        handler.removeMessages(MSG_GET_VOLUME)
    }

    /**
     * <p>update real-time voice db value</p>
     */
    private fun updateVolume() {
        volumeListener?.callBack(volume)
        // Each callback schedules the next one, so polling continues until stop() removes pending
        // messages.
        handler.sendEmptyMessageDelayed(MSG_GET_VOLUME, DURATION_GET_VOLUME.toLong())
    }

    companion object {

        /**
         * <p>update the microphone data to UI</p>
         */
        const val MSG_GET_VOLUME = 2

        /**
         * interval of the volume updates in the UI, 50 millis
         */
        const val DURATION_GET_VOLUME = 50

    }
}
