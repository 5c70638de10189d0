package com.obnevio.foundation.threading

import java.util.concurrent.Callable

/**
 * YXCallable is a [java.util.concurrent.Callable] which can compare priorities enhanced for thread pool to use
 */
abstract class YXCallable<T>(override val priority: ThreadPriority): Callable<T>, IThreadPriorityComparable{
    /**
     * Priority values are small, so the subtraction cannot overflow; UserInteractive against
     * Background gives 0 - 11 = -11.
     */
    override fun compareTo(other: IThreadPriorityComparable): Int {
        return priority.value - other.priority.value
    }
}
