/*
 * Captures microphone PCM on its own thread and queues each full buffer to
 * SendRecordingToServerController under the voice-note business type. startTranscribe stops any
 * earlier thread, sets the atomic running flag, opens and starts the AudioRecord, then launches a
 * thread whose run loop reads buffer-sized chunks until the flag clears or the thread is
 * interrupted. stopTranscribe is the single teardown path: it clears the flag, stops and releases
 * the recorder, drops the buffer and interrupts the thread. run calls it on exit, so the recorder
 * is released however the loop ends.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioRecord
import android.util.Log
import com.obnevio.audiotranscribe.common.BizType
import com.obnevio.audiotranscribe.controller.SendRecordingToServerController
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

open class RealTimeTranscribeWorker : Runnable {

    private var mThread: Thread? = null

    /**
     * Guards start and stop: compareAndSet turns a second start or a second stop into a no-op, and
     * the read loop polls it to know when to end.
     */
    private var mIsTranscribing = AtomicBoolean(false)
    private var mAudioRecord: AudioRecord? = null
    /**
     * One buffer of TranscribeAudio.bufferSize bytes, reused for every read; it is null whenever
     * no recorder is held.
     */
    private var mPcmData: ByteArray? = null

    private fun initAudioRecord() {
        try {
            val transcribeAudio = TranscribeAudio()
            mAudioRecord = AudioRecord(transcribeAudio.audioSource, transcribeAudio.sampleRateInHz, transcribeAudio.channelConfig, transcribeAudio.audioFormat, transcribeAudio.bufferSize)

            // An AudioRecord can be constructed yet fail to initialise; the flag is then cleared,
            // so the thread that startTranscribe launches next returns from run without reading.
            if (mAudioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "initAudioRecord state=" + mAudioRecord!!.state)
                }
                val bufferSize = transcribeAudio.bufferSize
                mPcmData = ByteArray(bufferSize)
                mAudioRecord!!.startRecording()
            } else {
                stopTranscribe()
            }
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "init AudioRecord error:$e")
            }
        }

    }

    open val isRunning: Boolean
        get() = mIsTranscribing.get()

    override fun run() {
        // Does nothing unless launched by startTranscribe, which assigns mThread before starting
        // it.
        if (mThread == null) {
            return
        }
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "starting audio transcribe " + mThread!!.name + ',' + mThread!!.id)
        }

        if (!mIsTranscribing.get()) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "audio transcribe is started")
            }
            return
        }

        while (mIsTranscribing.get()) {
            if (mThread != null && !mThread!!.isInterrupted) {
                if (mAudioRecord == null || mPcmData == null) {
                    break
                }
                try {
                    val bufferSize = mAudioRecord!!.read(mPcmData!!, 0, mPcmData!!.size)
                    // Only complete buffers are queued; short reads and negative error codes are
                    // dropped, and are logged only when the recorder is no longer initialised or
                    // recording.
                    if (bufferSize == mPcmData!!.size) {
                        sendPcmDataToWebSocket(mPcmData)
                    } else {
                        if (mAudioRecord!!.state != AudioRecord.STATE_INITIALIZED || mAudioRecord!!.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                            if (Timber.isLoggable(Log.ERROR, null)) {
                                Timber.rawLog(Log.ERROR, null, null, "read real-time audio transcription pcm error ," + mAudioRecord!!.state + ", " + mAudioRecord!!.recordingState + ",size=" + mPcmData!!.size)
                            }
                        }
                    }
                } catch (e: Exception) {
                    if (Timber.isLoggable(Log.ERROR, null)) {
                        Timber.rawLog(Log.ERROR, null, null, "RealTimeTranscribeWorker real-time error :" + e.message)
                    }
                }

            } else {
                break
            }
        }
        stopTranscribe()
    }

    private fun sendPcmDataToWebSocket(pcmData: ByteArray?) {
        if (pcmData != null) {
            SendRecordingToServerController.addToQueue(BizType.VOICE_NOTE_APP.value,pcmData)
        }
    }

    open fun startTranscribe() {
        stopThread()
        // Fails if already transcribing, leaving the running session untouched.
        if (!mIsTranscribing.compareAndSet(false, true)) {
            return
        }
        initAudioRecord()
        mThread = Thread(this, "RealTimeTranscribeThread")
        mThread!!.start()
    }

    private fun stopThread() {
        try {
            // When run calls stopTranscribe on the worker thread itself, the thread is alive, so
            // it interrupts itself and clears mThread.
            if (mThread != null && (mThread!!.isAlive || Thread.currentThread().id != mThread!!.id)) {
                mThread!!.interrupt()
                mThread = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    open fun stopTranscribe() {
        if (!mIsTranscribing.compareAndSet(true, false)) {
            return
        }
        if (mAudioRecord != null) {
            try {
                mAudioRecord!!.setRecordPositionUpdateListener(null)
                mAudioRecord!!.stop()
                mAudioRecord!!.release()
            } catch (e: Exception) {
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, null, "stop audio transcription error:$e")
                }
            }

            mAudioRecord = null
            mPcmData = null
        }
        stopThread()
    }
}
