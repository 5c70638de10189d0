/*
 * Runs submitted tasks one at a time, in submission order. Each submit wraps the work in a
 * SerialFutureTask and enqueues it. If no task is active, scheduleNext polls the head and hands it
 * to SerialExecutor.INSTANCE. It also starts a SerialTaskWaiter on ThreadManager's concurrent
 * pool, which blocks on that future for up to the task's estimated time, cancels it if it is
 * unfinished, and then calls scheduleNext again. mIsActive and mCurrentFuture are the state shared
 * between submit, scheduleNext and the waiter.
 */
package com.obnevio.foundation.threading

import android.util.Log
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

internal class SerialThreadingQueue{
    companion object {
        private const val TAG = "YXSerialExecutorFacade"
    }

    /**
     * Holds only tasks that have not started; poll removes a task as it starts, so the size
     * excludes the running one.
     */
    private val mQueue: Queue<YXFutureTask<*>> = LinkedList()
    /**
     * Set when scheduleNext starts a task and cleared only when it finds the queue empty; submit
     * starts work only while this is false, which keeps at most one task running.
     */
    private val mIsActive = AtomicBoolean(false)
    private var mCurrentFuture: Future<*>? = null

    /**
     * The getter is synchronized so the count is read under the same lock as offer and poll.
     */
    @get:Synchronized
    val currentWorkLoad: Int
        get() = mQueue.size

    val isIdle: Boolean
        get() = !mIsActive.get()

    /**
     * Called both from submit and from the waiter's finally block, which chains one task after
     * another; the lock keeps the poll and the state updates together.
     */
    @Synchronized
    private fun scheduleNext() {
        var task : YXFutureTask<*>? = null
        task = mQueue.poll()

        if (task == null) {
            mCurrentFuture = null
            mIsActive.set(false)
            return
        }

        mIsActive.set(true)
        mCurrentFuture = SerialExecutor.INSTANCE.submit(task)

        // The waiter takes the task's priority, so it runs in the concurrent pool at the same
        // priority as the task it watches.
        val taskWaiter = SerialTaskWaiter(task.priority)
        ThreadManager.instance.execute(taskWaiter)
    }

    /**
     * Pending tasks are cancelled without interruption, since they never started; the running one
     * is interrupted. Errors are printed and swallowed. A later submit starts the queue again
     * because the flag is left false.
     */
    @Synchronized
    fun shutdown() {
        try {
            mQueue.forEach { it.cancel(false) }
            mQueue.clear()
            mIsActive.set(false)
            mCurrentFuture?.cancel(true)
            mCurrentFuture = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The future yields result once the runnable finishes. estimateExecutionTime and timeUnit
     * become the waiter's timeout, 60 seconds by default.
     */
    @Synchronized
    fun <T> submit(
        runnable: Runnable,
        priority: ThreadPriority,
        result: T,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT) : Future<T> {
        val future = SerialFutureTask(priority, runnable, result, estimateExecutionTime, timeUnit)
        mQueue.offer(future)
        // When a task is already active, the new one waits until the waiter's finally block polls
        // it.
        if (!mIsActive.get()) {
            scheduleNext()
        }

        return future
    }

    @Synchronized
    fun <T> submit(
        callable: Callable<T>,
        priority: ThreadPriority,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT) : Future<T> {
        val future = SerialFutureTask(priority, callable, estimateExecutionTime, timeUnit)
        mQueue.offer(future)
        if (!mIsActive.get()) {
            scheduleNext()
        }

        return future
    }

    /**
     * Example: with the default 60 seconds, a task still running at 60 s makes get throw
     * TimeoutException; the finally block then cancels it with interruption and starts the next
     * task.
     */
    inner class SerialTaskWaiter(priority: ThreadPriority) : YXRunnable(priority) {
        override fun run() {
            try {
                val future = mCurrentFuture
                if (future is SerialFutureTask<*>) {
                    val taskWaitTimeout = future.estimateExecutionTime
                    val timeUnit = future.timeUnit
                    Log.v(TAG, "wait ${taskWaitTimeout} $timeUnit for serial task completion");
                    future.get(taskWaitTimeout, timeUnit)
                } else {
                    Log.w(TAG, "!!!!Warning, non YXSerialFutureTask was added to YXSerialExecutorFacade")
                    future?.get(ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT, ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT)
                }
            } catch (e : CancellationException) {
                Log.v(TAG, "serial task has been cancelled. ${e.message}")
            } catch (e : InterruptedException) {
                Log.v(TAG, "serial task is interrupted. ${e.message}")
            } catch (e : ExecutionException) {
                Log.e(TAG, "an error occurred while executing serial task, ${e.message}")
                e.printStackTrace()
            } catch (e : TimeoutException) {
                Log.w(TAG, "task is timed out. ${e.message}")
            } finally {
                val future = mCurrentFuture
                try {
                    if (future?.isDone == false) {
                        future.cancel(true)
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                }

                Log.v(TAG, "start executing next serial task.")
                scheduleNext()
            }
        }
    }
}
