/*
 * Runs wave-data loads for audio attachments one at a time. Requests are queued as providers under
 * mLock, and mIsWorking marks an active load chain. Each completion sends the values to the
 * command dispatcher, keyed by the attachment's hash string, and then starts the next queued
 * request.
 */
package com.obnevio.note.composer.richtext.ce

import android.util.Log
import com.evernote.note.composer.Attachment
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class AudioWaveDataManager(private val mCommandDispatcher: CeCommandDispatcher) {
    private val mQueue: Queue<AudioWaveDataProvider> = LinkedList()
    private val mLock = Any()
    private val mIsWorking = AtomicBoolean(false)

    fun addNewAudioWaveDataLoadRequest(
        count: Int,
        attachment: Attachment
    ) {
        val callback = object : IAudioWaveDataProviderCallback {
            override fun didLoadComplete(error: String?, attachment: Attachment, waveData: List<Double>) {
                Timber.d { "lxm attachment didLoadComplete" }
                mCommandDispatcher.setAudioWaveData(attachment.hashString(), waveData)
                processNext()
                mIsWorking.set(false)
            }
        }
        synchronized(mLock) {
            mQueue.add(
                AudioWaveDataProvider(
                    attachment,
                    callback,
                    count
                )
            )
        }
        // Only the caller that flips the flag from idle to working starts the chain. Later
        // requests wait in the queue and are reached through completion callbacks.
        if (mIsWorking.compareAndSet(false, true)) {
            processNext()
        }
    }

    fun processNext() {
        synchronized(mLock) {
            val audioWaveDataProvider = mQueue.poll()
            if (audioWaveDataProvider != null) {
                try {
                    audioWaveDataProvider.loadWaveData()
                } catch (t: Exception) {
                    Timber.log(Log.ERROR, null, t, null)
                    // A failed start is logged and the next request is tried. The lock is
                    // reentrant, so this recursive call made while holding mLock does not block
                    // itself.
                    processNext()
                }
            } else {
                // An empty queue ends the chain, so the next add starts a new one.
                mIsWorking.set(false)
            }
        }
    }

    fun shutdown() {
        synchronized(mLock) {
            // A load that has already started still reports through its callback.
            mQueue.clear()
            mIsWorking.set(false)
        }
    }

    companion object {
        const val TAG = "SupernoteAudioDataManag"
    }

}
