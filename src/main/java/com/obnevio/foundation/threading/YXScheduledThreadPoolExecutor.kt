package com.obnevio.foundation.threading

import android.os.Process
import android.util.Log
import java.util.concurrent.ScheduledThreadPoolExecutor

class YXScheduledThreadPoolExecutor(corePoolSize: Int)
  : ScheduledThreadPoolExecutor(corePoolSize) {

  companion object {
    private const val TAG = "YXScheduledThreadPoolEx"
  }

  override fun beforeExecute(t: Thread?, r: Runnable?) {
    super.beforeExecute(t, r)

    // Set again before every task so a reused worker never keeps the last task's priority.
    val priority = if (r is YXRunnable) { r.priority } else { ThreadPriority.Normal }

    // beforeExecute runs on the worker that will run r, so myTid targets that worker.
    Process.setThreadPriority(Process.myTid(), priority.value)

    Log.v(TAG, "beforeExecute, thread: ${Thread.currentThread().name}, " +
      "priority: $priority")
  }
}
