/*
 * Encodes PCM audio to an MP3 file on a background thread and can pass each encoded chunk to a
 * listener. startEncode stores the callbacks and size limit and starts Mp3EncoderThread.
 * addPcmDataToQueue converts bytes to shorts and wakes the thread through a shared lock, and
 * stopEncode clears the running flag and wakes it so it can finish. The thread drains the queue
 * into a buffered file stream and checks the file length against maxSize after each pass. When the
 * limit is met, it posts a message to a main-thread handler.
 */
package com.obnevio.audiotranscribe.realtime

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evernote.ui.helper.Utils
import com.obnevio.audiotranscribe.bean.AudioFormat
import com.obnevio.audiotranscribe.util.JByteArrayConvertUtils
import com.obnevio.lame.Mp3Encoder
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * pcm数据转mp3
 */
object PcmToMp3Encoder {

    private const val DEFAULT_BUFFER_SIZE = 184320

    /**
     * The handler maps this code to maxSizeReachedCallback, and stopEncode removes pending ones so
     * the callback does not fire after stopping.
     */
    const val MSG_MAX_SIZE_REACHED = 1

    //待编码的pcm数据队列
    private val pcmDataQueue: Queue<ShortArray> = ConcurrentLinkedQueue<ShortArray>()

    //mp3音频文件名
    private var audioFileName:String = ""

    private var errorCallback: Runnable? = null

    private var maxSizeReachedCallback:Runnable? = null

    private var maxSize = 0L

    private var mp3EncodeThread: Mp3EncoderThread? = null

    //是否生成mp3音频文件
    private var encodeMp3 = false

    // 主要用来解决pcm转成mp3时的线程等待
    private val mPcmEncodeLock = java.lang.Object()

    private var audioDataPoster: (ByteArray) -> Unit = {}
    private var stopRecordCallback: () -> Unit = {}

    private var audioFormat = AudioFormat()

    var pcmBufferSize:Int = 0

    /**
     * When true, each encoded chunk is copied and passed to audioDataPoster on the encoding
     * thread.
     */
    var needPosterAudioData:AtomicBoolean = AtomicBoolean(false)

    /**
     * Bound to the main looper, so maxSizeReachedCallback and errorCallback run on the main thread
     * even though the encoding thread triggers them.
     */
    private var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_MAX_SIZE_REACHED -> {
                    maxSizeReachedCallback?.run()
                }
            }
        }
    }

    internal class Mp3EncoderThread : Thread() {

        private val mp3Buffer = ByteArray(8 * 1024)
        private var mAudioBos: BufferedOutputStream? = null

        /**
         * The native encoder is set up while startEncode builds the thread object, in the caller's
         * thread and before start().
         */
        init {
            initMp3Encoder()
        }

        override fun run() {
            var realTimeAudioFile: File? = null
            try {
                realTimeAudioFile = File(getAudioFilePath())
                // If the file at this path already meets maxSize, no stream is opened and nothing
                // is encoded, but the finally block still runs.
                if(checkMaxSizeReached()) {
                    return
                }
                mAudioBos =
                    BufferedOutputStream(FileOutputStream(realTimeAudioFile), DEFAULT_BUFFER_SIZE)
                while (encodeMp3) {
                    Timber.d { "encode pcm to mp3 loop" }
                    if (!encodeMp3) break
                    // The empty check and the wait use the same lock that addPcmDataToQueue and
                    // stopEncode hold while notifying, so a notify cannot slip in between the
                    // check and the wait.
                    synchronized(mPcmEncodeLock) {
                        if (pcmDataQueue.isEmpty()) {
                            mPcmEncodeLock.wait()
                        }
                    }
                    // Checked again after waking, because stopEncode wakes the thread with an
                    // empty queue.
                    if (!encodeMp3) break
                    handleEncodeData()
                }
            } catch (e: Exception) {
                Timber.e { "error:" + e.message }
                handler.post { errorCallback?.run() }
            } finally {
                //处理队列中剩余的一段pcm数据并写出lame缓存
                try {
                    // Encodes at most one more queued chunk, then flushes the encoder's remaining
                    // frames into mp3Buffer and writes them before closing.
                    handleEncodeData()
                    val flushResult = Mp3Encoder.flush(mp3Buffer)
                    Timber.i { "last encode flush size:" + flushResult }
                    if (flushResult > 0) {
                        mAudioBos?.write(mp3Buffer, 0, flushResult)
                        if(needPosterAudioData.get()) {
                            audioDataPoster(mp3Buffer.copyOfRange(0, flushResult))
                        }
                    }
                    Mp3Encoder.close()
                    mAudioBos?.flush()
                    mAudioBos?.close()

                    Timber.i { "Finish encode mp3  thread!" }
                    if(checkMaxSizeReached()) {
                        return
                    }
                } catch (e: Exception) {
                    Timber.e { "close realtime record exception:" + e.message }
                }
            }
            // Reached after the finally block unless its size check returned early.
            stopRecordCallback()
        }

        @Throws(IOException::class)
        fun handleEncodeData() {
            // poll在队列为空时返回null，不会像remove那样抛出异常
            val data = pcmDataQueue.poll()
            // Only one chunk is taken per call, and the same samples are passed as both channels.
            // An empty or missing chunk skips encoding.
            if (data != null && data.isNotEmpty()) {
                val encodeBytes = Mp3Encoder.encode(data, data, data.size, mp3Buffer)
                // A negative count is logged and that chunk's output is dropped.
                if (encodeBytes < 0) {
                    Timber.w { "Lame encoded size is invalidate " }
                } else {
                    mAudioBos?.write(mp3Buffer, 0, encodeBytes)
                    if(needPosterAudioData.get()) {
                        audioDataPoster(mp3Buffer.copyOfRange(0, encodeBytes))
                    }
                    try {
                        mAudioBos?.flush()
                    } catch (e: Exception) {
                        Timber.e { "handleEncodeData flush error:" + e.message }
                    }
                }
                Timber.d { "handleEncodeData encode pcm to mp3 size:$encodeBytes" }
            }
            // Runs even when nothing was polled, so the size limit is checked on every pass.
            checkMaxSizeReached()
        }
    }

    fun addPcmDataToQueue(byteArray: ByteArray) {
        val shortArray = JByteArrayConvertUtils.toShorts(byteArray)
        pcmBufferSize = shortArray.size
        try {
            synchronized(mPcmEncodeLock) {
                pcmDataQueue.offer(shortArray)
                mPcmEncodeLock.notify()
            }
        } catch (e: Exception) {
            Timber.e { "add pcm data error:" + e.message }
        }
    }

    fun checkMaxSizeReached() : Boolean {
        val audioFile = File(getAudioFilePath())
        // A limit of 0 or less is met at once, because file length is never negative. Once the
        // limit is met, clearing the flag ends the loop.
        if(maxSize <= audioFile.length()) {
            handler.sendEmptyMessage(MSG_MAX_SIZE_REACHED)
            Timber.d { "checkMaxSizeReached true" }
            encodeMp3 = false
            return true
        }
        return false
    }

    fun getAudioFilePath(): String {
        return Utils.createNewVoiceFile(audioFileName, true)
    }

    private fun initMp3Encoder() {
        Mp3Encoder.init(
            audioFormat.inSampleRate, audioFormat.channelCount,
            audioFormat.inSampleRate, audioFormat.mp3OutBitrate, audioFormat.quality
        )
    }

    fun startEncode(fileName: String,
                    errorRunnable: Runnable,
                    maxSizeReachedCallback: Runnable,
                    maxSize: Long) {
        Timber.d { "startEncodePcmData" }
        this.errorCallback = errorRunnable
        this.maxSizeReachedCallback = maxSizeReachedCallback
        this.maxSize = maxSize
        this.audioFileName = fileName
        encodeMp3 = true
        mp3EncodeThread = Mp3EncoderThread()
        mp3EncodeThread?.start()
    }

    /**
     * Clears the flag and wakes the thread under the lock. The thread then encodes one last chunk,
     * flushes, closes the file and, unless the size limit is met, calls stopRecordCallback.
     */
    fun stopEncode() {
        synchronized(mPcmEncodeLock) {
            encodeMp3 = false
            mPcmEncodeLock.notify()
        }
        handler.removeMessages(MSG_MAX_SIZE_REACHED)
    }

}
