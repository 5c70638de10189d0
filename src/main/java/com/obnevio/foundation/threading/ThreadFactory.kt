/*
 * Each factory instance takes the next pool number from a process-wide counter when constructed,
 * and numbers its own threads from 1. Both counters are atomic, so concurrent pools or thread
 * creation never produce a repeated name.
 */
package com.obnevio.foundation.threading

import java.util.concurrent.atomic.AtomicInteger

/**
 * Creates the worker threads of YXThreadPoolExecutor, numbered per pool ("yx-pool-1-thread-1"). The workers are
 * not daemon threads; their Android priority is set per task in beforeExecute.
 */
class ThreadFactory : java.util.concurrent.ThreadFactory {

    private val poolNumber = POOL_COUNT.incrementAndGet()
    private val threadNumber = AtomicInteger(1)

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "yx-pool-$poolNumber-thread-${threadNumber.getAndIncrement()}")
        thread.isDaemon = false
        return thread
    }

    private companion object {
        val POOL_COUNT = AtomicInteger(0)
    }
}
