/*
 * Backs the media processor's scheduler with a single-thread executor whose thread is named
 * THREAD_NAME, and tells callers whether they run on it.
 */
package com.evernote.android.media.processor

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Runs all media processor storage work on one dedicated thread, so the storage needs no locking.
 */
object DefaultMediaProcessorWorker : MediaProcessorWorker {

    private const val THREAD_NAME = "MediaProcessorWorker"

    /**
     * Tasks scheduled here run one at a time, in the order they were submitted.
     */
    private val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, THREAD_NAME)
    })

    /**
     * Checks by name, which matches because the factory gives THREAD_NAME to each thread it
     * creates.
     */
    override fun isWorkerThread(): Boolean = Thread.currentThread().name == THREAD_NAME

    override fun getScheduler(): Scheduler = scheduler
}
