/*
 * Future task that, besides the priority passed to its parent, carries an estimated execution time
 * and its unit. Both constructors, for a runnable with a fixed result or for a callable, default
 * these to 60 in the default serial timeout unit.
 */
package com.obnevio.foundation.threading

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class SerialFutureTask<T> : YXFutureTask<T> {

    /**
     * Mutable, so the estimate can be changed after construction.
     */
    var estimateExecutionTime: Long = 60L
    var timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT

    constructor(
        priority: ThreadPriority,
        runnable: Runnable,
        result: T,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT
    ) : super(priority, runnable, result) {
        this.estimateExecutionTime = estimateExecutionTime
        this.timeUnit = timeUnit
    }

    constructor(
        priority: ThreadPriority,
        callable: Callable<T>,
        estimateExecutionTime: Long = 60L,
        timeUnit: TimeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT
    ) : super(priority, callable) {
        this.estimateExecutionTime = estimateExecutionTime
        this.timeUnit = timeUnit
    }

}
