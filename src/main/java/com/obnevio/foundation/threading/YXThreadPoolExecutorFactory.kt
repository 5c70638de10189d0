/*
 * Maps an execution type to a shared executor: Serial goes to SerialExecutor.INSTANCE, and
 * Concurrent goes to a pool that is built on first access.
 */
package com.obnevio.foundation.threading

import kotlin.math.max

object YXThreadPoolExecutorFactory {

  val concurrentExecutorService: YXThreadPoolExecutor by lazy {
    // With 4 cores this gives 4 core threads and max(8, 10) = 10 threads at most.
    YXThreadPoolExecutor(
      corePoolSize = ThreadingConstants.NUMBER_OF_CORES,
      // Allow at least 10 threads.
      maxPoolSize = max(ThreadingConstants.NUMBER_OF_CORES * 2, 10),
      keepAliveTimeSec = 1L,
      timeUnit = ThreadingConstants.DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT
    )
  }

  fun getExecutor(executionType: ThreadPoolExecutionType): YXThreadPoolExecutor {
    return when(executionType) {
      ThreadPoolExecutionType.Serial -> SerialExecutor.INSTANCE
      ThreadPoolExecutionType.Concurrent -> concurrentExecutorService
    }
  }

}
