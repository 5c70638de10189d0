package com.obnevio.foundation.threading

import java.util.concurrent.TimeUnit

object ThreadingConstants{
    val NUMBER_OF_CORES : Int = Runtime.getRuntime().availableProcessors()

    internal const val KEEP_ALIVE_TIME = 1L

    /**
     * Also the unit of serial execution timeouts, so changing it turns the 60-second default into
     * 60 of the new unit.
     */
    val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS

    /**
     * default serial execution timeout
     */
    internal const val DEFAULT_SERIAL_EXECUTION_TIMEOUT = 60L

    /**
     * default serial execution timeout time unit
     */
    val DEFAULT_SERIAL_EXECUTION_TIMEOUT_UNIT = KEEP_ALIVE_TIME_UNIT
}
