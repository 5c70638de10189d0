/*
 * Base for prioritized runnables: compareTo subtracts priority values, so the task with the
 * smaller value sorts first in priority-ordered queues.
 */
package com.obnevio.foundation.threading

abstract class YXRunnable : Runnable, IThreadPriorityComparable  {

  private val mPriority: ThreadPriority

  constructor(priority: ThreadPriority) {
    mPriority = priority
  }

  override val priority: ThreadPriority get() = mPriority

  override fun compareTo(other: IThreadPriorityComparable): Int {
    return priority.value - other.priority.value
  }

}
