/*
 * Comparable type that also exposes a thread priority.
 */
package com.obnevio.foundation.threading

interface IThreadPriorityComparable: Comparable<IThreadPriorityComparable> {
    val priority: ThreadPriority
}
