/*
 * Forwards audio chunks to a websocket layer from one background thread. start() sets the shared
 * mIsWorking flag and launches a loop that polls queueToServer under mLock and sends each
 * AudioData with the session string given to start. addToQueue accepts chunks only while that flag
 * is set, so start must come before data is queued. stop() clears the flag, empties the queue
 * under the same lock and interrupts the thread, and a later start launches a new thread with a
 * new session string.
 */
package com.obnevio.audiotranscribe.controller

import android.util.Log
import com.evernote.Evernote
import com.obnevio.audiotranscribe.bean.AudioData
import com.obnevio.audiotranscribe.common.Bit
import com.obnevio.audiotranscribe.common.BizType
import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import okio.ByteString.Companion.toByteString
import timber.log.Timber

object SendRecordingToServerController {
    private const val BUFFER_SIZE_SEND_TO_SERVER: Int = 1024 + 256
    private var queueToServer: BlockingQueue<AudioData> = LinkedBlockingQueue()
    private var mIsWorking = AtomicBoolean(false)
    private val mLock = Any()
    private var mThread: Thread? = null

    fun addToQueue(byteArray: ByteArray) {
        addToQueue(BizType.PEN.value, byteArray)
    }

    fun isRunning(): Boolean {
        return mIsWorking.get()
    }

    @JvmOverloads
    fun start(uuidString: String = UUID.randomUUID().toString()) {
        // The plain read skips the common case cheaply, and compareAndSet then lets only one of
        // two racing callers launch the thread.
        if (mIsWorking.get()) {
            return
        }

        if (!mIsWorking.compareAndSet(false, true)) {
            return
        }

        startSendToServerDataThread(uuidString)
    }

    private fun startSendToServerDataThread(uuidString: String) {
        mThread = thread(true, isDaemon = false) {
            while (mIsWorking.get()) {
                // Holding mLock for each poll-and-send means stop() cannot clear the queue in the
                // middle of a send.
                synchronized(mLock) {
                    try {
                        // poll() returns null at once on an empty queue, so the loop simply
                        // retries until a chunk arrives or the flag drops.
                        val record = queueToServer.poll()
                        if (record != null) {
                            sendBinaryDataToSocketServer(record.bizType, record.byteArray, uuidString)
                        }
                    } catch (ie: Exception) {
                        if (Timber.isLoggable(Log.ERROR, null)) {
                            Timber.rawLog(Log.ERROR, null, null, "SendRecordingToServerController  exception = " + ie.message)
                        }
                    }
                }
            }

        }
    }

    fun stop() {
        if (!mIsWorking.get()) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "no need to stop as it is not running.")
            }
            return
        }
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "syncing stopped...")
        }
        // Clearing the flag first ends the loop after its current pass and makes addToQueue drop
        // new chunks.
        mIsWorking.set(false)
        synchronized(mLock) {
            queueToServer.clear()
        }
        try {
            mThread?.interrupt()
        } catch (e: Exception) {
            Timber.log(Log.ERROR, null, e, null)
        }

        mThread = null

    }

    fun addToQueue(bizType: Int, byteArray: ByteArray) {

        // Chunks added before start or after stop are dropped without any log.
        if (!mIsWorking.get()) {
            return
        }

        if (byteArray.isEmpty()) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "operations is empty, no need to sync.")
            }
            return
        }

        val syncData = AudioData(bizType, byteArray)
        queueToServer.add(syncData)
    }


    /**
     * Reads test.mp3 from the app's external cache in 512-byte reads, one per second, and sends
     * each read with a fresh random session string.
     */
    fun test() {
        thread(true) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "SendRecordingToServerController startSendToServerDataThread")
            }
            val path = File(Evernote.getEvernoteApplication().externalCacheDir, "test.mp3").path
            val fileInputStream = FileInputStream(path)
            var byteArray = ByteArray(256 * 2)
            var len = fileInputStream.read(byteArray)
            while (len > 0) {
                Thread.sleep(1000L)
                sendBinaryDataToSocketServer(BizType.PEN.value, byteArray)
                len = fileInputStream.read(byteArray)
            }
        }
    }

    @JvmOverloads
    fun sendBinaryDataToSocketServer(bizType: Int, byteArray: ByteArray, uuidString: String = UUID.randomUUID().toString()) {

        // PEN maps to the pen marker, VOICE_NOTE_APP and AUDIO_TRANSCRIPTION map to the
        // long-speech marker, and any other type falls back to pen.
        val bit3 = when (bizType) {
            BizType.PEN.value -> Bit.Bit3.BIT3_PEN.value
            BizType.VOICE_NOTE_APP.value, BizType.AUDIO_TRANSCRIPTION.value -> Bit.Bit3.BIT3_LONG_SPEECH.value
            else -> Bit.Bit3.BIT3_PEN.value
        }
        // The header is the bits 1-2 value, the chosen bit3, the begin marker, then the session
        // string, so markers totalling n characters plus a 36-character random UUID give an (n +
        // 36)-character header.
        var uuid = "${Bit.Bit1And2.BIT_1_2_YX.value}${bit3}${Bit.Bit4.BIT4_BEGIN.value}$uuidString"
        val uuidBytes = uuid.toByteArray()
        // The payload starts at offset uuid.length, right after the header, so a 512-byte chunk
        // with a 40-character header yields a 552-byte message.
        val sendByteArray = ByteArray(uuid.length + byteArray.size)
        System.arraycopy(uuidBytes, 0, sendByteArray, 0, uuid.toByteArray().size)
        System.arraycopy(byteArray, 0, sendByteArray, uuid.length, byteArray.size)

        RxBus.getInstance().post(
            WebSocketRealTimeBean(
                sendByteArray.toByteString(0, sendByteArray.size)
            )
        )
    }
}
