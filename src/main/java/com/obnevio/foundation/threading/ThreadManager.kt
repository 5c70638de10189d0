/*
 * Process-wide facade over three executors: a concurrent pool from YXThreadPoolExecutorFactory, a
 * scheduled pool sized to the core count, and the serial channel dispatcher. The serial queues
 * also use this instance's execute to run their waiters on the concurrent pool.
 */
package com.obnevio.foundation.threading

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ThreadManager {
    companion object {
        /**
         * Created eagerly; SerialThreadingQueue reaches the concurrent pool through this instance.
         */
        val instance = ThreadManager()
    }

    private val serialQueueDispatcher = SerialThreadingQueueDispatcher()

    private val concurrentExecutorService: YXThreadPoolExecutor =
        YXThreadPoolExecutorFactory.getExecutor(ThreadPoolExecutionType.Concurrent);

    /**
     * Built on the first schedule call; under a race several may be constructed, but only the
     * first one published is kept.
     */
    private val scheduledExecutorService : YXScheduledThreadPoolExecutor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        YXScheduledThreadPoolExecutor(ThreadingConstants.NUMBER_OF_CORES)
    }

    fun acquireSerialChannel() : Int {
        return serialQueueDispatcher.acquireChannel()
    }

    fun execute(runnable: YXRunnable) {
        concurrentExecutorService.execute(runnable)
    }

    /**
     * Runnables on the same channel run in submission order, each cut off after the 60-second
     * default timeout.
     */
    fun executeSerially(runnable: Runnable, channel: Int, priority: ThreadPriority) : Future<Unit> {
        return serialQueueDispatcher.submit(runnable, priority, channel)
    }

    fun schedule(runnable: YXRunnable, delay:Long, unit: TimeUnit) : ScheduledFuture<*> {
        return scheduledExecutorService.schedule(runnable, delay, unit)
    }

    fun scheduleAtFixedRate(runnable: YXRunnable, initialDelay: Long, period: Long, unit: TimeUnit) : ScheduledFuture<*> {
        return scheduledExecutorService.scheduleAtFixedRate(runnable, initialDelay, period, unit)
    }

    fun submit(runnable: YXRunnable) : Future<*> {
        return concurrentExecutorService.submit(runnable)
    }

    fun <T> executeSerially(runnable: Callable<T>, channel: Int, priority: ThreadPriority) : Future<T> {
        return serialQueueDispatcher.submit(runnable, priority, channel)
    }

    fun <T> schedule(callable: YXCallable<T>, delay: Long, unit: TimeUnit) : ScheduledFuture<T> {
        return scheduledExecutorService.schedule(callable, delay, unit)
    }

    fun <T> submit(callable: YXCallable<T>) : Future<T> {
        return concurrentExecutorService.submit(callable)
    }
}
