/*
 * Thread pool whose waiting tasks sit in a PriorityBlockingQueue ordered by their compareTo, so
 * smaller priority values leave the queue first. beforeExecute then sets the worker's Android
 * thread priority from a YXRunnable, or to Normal for other tasks.
 */
package com.obnevio.foundation.threading

import android.os.Process
import android.util.Log
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class YXThreadPoolExecutor(
  corePoolSize: Int, maxPoolSize: Int, keepAliveTimeSec: Long, timeUnit: TimeUnit)
  : ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeSec, timeUnit,
    PriorityBlockingQueue<Runnable>(),
    ThreadFactory(),
    ThreadPoolExecutor.DiscardOldestPolicy()) {

  companion object {
    private const val TAG = "YXThreadPoolExecutor"
  }

  override fun beforeExecute(t: Thread?, r: Runnable?) {
    super.beforeExecute(t, r)

    // This runs on every task because workers are reused, and the last priority set would
    // otherwise stay on the thread.
    val priority = if (r is YXRunnable) { r.priority } else { ThreadPriority.Normal }

    Process.setThreadPriority(Process.myTid(), priority.value)

    Log.v(TAG, "beforeExecute, thread: ${Thread.currentThread().name}, " +
      "priority: $priority")
  }
}
