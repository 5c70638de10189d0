package com.obnevio.foundation.threading

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

// Priority FutureTask, the smaller priority value the task has, the higher priority it has

open class YXFutureTask<T> : FutureTask<T>, IThreadPriorityComparable {

  private val mPriority: ThreadPriority

  constructor(priority: ThreadPriority, runnable: Runnable, result: T?) : super(runnable, result) {
    this.mPriority = priority
  }

  constructor(priority: ThreadPriority, callable: Callable<T>) : super(callable) {
    this.mPriority = priority
  }

  override val priority: ThreadPriority get() = mPriority
  /**
   * Negative when this value is smaller, so a priority queue takes this task first; e.g. values 2
   * and 5 give -3.
   */
  override fun compareTo(other: IThreadPriorityComparable): Int {
    return priority.value - other.priority.value
  }
}
