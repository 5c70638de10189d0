package com.obnevio.foundation.threading

/**
 * The type of an abstract thread pool executor.
 */
enum class ThreadPoolExecutionType{
    Serial,

    /**
     * ThreadManager builds its concurrent pool from this value.
     */
    Concurrent
}
