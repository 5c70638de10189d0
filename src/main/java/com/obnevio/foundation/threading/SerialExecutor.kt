/*
 * Thread pool whose submit overloads wrap each task in a SerialFutureTask carrying its priority
 * before handing it to execute. Priority comes from the task when it is a YXRunnable or YXCallable
 * and is Normal otherwise; a shared instance is sized from the core count.
 */
package com.obnevio.foundation.threading

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class SerialExecutor(
    corePoolSize: Int,
    maxPoolSize: Int,
    keepAliveTimeSec: Long,
    timeUnit: TimeUnit
) : YXThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeSec, timeUnit) {

    override fun submit(task: Runnable?): Future<*> {
        // A null task fails at the !! assertion before anything is queued.
        return yx_submit(task!!, Unit)
    }

    private fun <T> yx_submit(task: Runnable, result: T): SerialFutureTask<T> {
        val yxRunnable = task as? YXRunnable
        val priority = yxRunnable?.priority ?: ThreadPriority.Normal

        val futureTask = SerialFutureTask(priority, task, result)
        execute(futureTask)
        return futureTask
    }

    override fun <T : Any?> submit(task: Callable<T>?): Future<T> {
        val callable = task!!
        val yxCallable = callable as? YXCallable<*>
        val priority = yxCallable?.priority ?: ThreadPriority.Normal

        val futureTask = SerialFutureTask<T>(priority, callable)
        execute(futureTask)
        return futureTask
    }

    override fun <T : Any?> submit(task: Runnable?, result: T): Future<T> {
        return yx_submit(task!!, result)
    }

    companion object {
        /**
         * At least 8: 2 cores give 8, 6 cores give 12.
         */
        val MAXIMUM_POOL_SIZE = Math.max(ThreadingConstants.NUMBER_OF_CORES * 2, 8)

        internal val INSTANCE: SerialExecutor = SerialExecutor(
            ThreadingConstants.NUMBER_OF_CORES,
            MAXIMUM_POOL_SIZE,
            1,
            ThreadingConstants.KEEP_ALIVE_TIME_UNIT
        )
    }
}
