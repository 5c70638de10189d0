/*
 * Identifies the media processor's worker thread: checkWorkerThread throws IllegalStateException
 * on any other thread, and getScheduler supplies an RxJava scheduler.
 */
package com.evernote.android.media.processor

import io.reactivex.Scheduler

interface MediaProcessorWorker {
    fun isWorkerThread(): Boolean

    fun checkWorkerThread() {
        if (!isWorkerThread()) {
            throw IllegalStateException("Expected media processor worker thread, but is ${Thread.currentThread()}")
        }
    }

    fun getScheduler(): Scheduler
}
