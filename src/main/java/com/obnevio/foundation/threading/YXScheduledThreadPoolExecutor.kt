/*
 * Scheduled executor that sets an Android thread priority on the worker before a task runs. The
 * scheduler runs its own future instead of the caller's object, so decorateTask wraps futures
 * built from a YXRunnable or YXCallable in PriorityTask, which keeps the priority and delegates
 * everything else to the original future. beforeExecute then reads the priority from that wrapper.
 */
package com.obnevio.foundation.threading

import android.os.Process
import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor

class YXScheduledThreadPoolExecutor(corePoolSize: Int)
  : ScheduledThreadPoolExecutor(corePoolSize) {

  companion object {
    private const val TAG = "YXScheduledThreadPoolEx"
  }

  /**
   * The scheduler runs its own future in place of the submitted task, so the future carries the
   * task's priority to beforeExecute.
   */
  private class PriorityTask<V>(val priority: ThreadPriority, task: RunnableScheduledFuture<V>)
    : RunnableScheduledFuture<V> by task

  /**
   * The submitted runnable is checked here because, by beforeExecute, only the scheduler's future
   * is visible.
   */
  override fun <V> decorateTask(runnable: Runnable, task: RunnableScheduledFuture<V>): RunnableScheduledFuture<V> {
    return if (runnable is YXRunnable) PriorityTask(runnable.priority, task) else task
  }

  override fun <V> decorateTask(callable: Callable<V>, task: RunnableScheduledFuture<V>): RunnableScheduledFuture<V> {
    return if (callable is YXCallable<*>) PriorityTask(callable.priority, task) else task
  }

  override fun beforeExecute(t: Thread?, r: Runnable?) {
    super.beforeExecute(t, r)

    // Undecorated tasks fall back to Normal, so a reused worker does not keep the priority of a
    // previous task.
    val priority = if (r is PriorityTask<*>) { r.priority } else { ThreadPriority.Normal }

    Process.setThreadPriority(Process.myTid(), priority.value)

    Log.v(TAG, "beforeExecute, thread: ${Thread.currentThread().name}, " +
      "priority: $priority")
  }
}
