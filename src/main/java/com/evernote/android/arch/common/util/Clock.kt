/*
 * Time source abstraction with elapsed-time checks.
 */
package com.evernote.android.arch.common.util

import java.util.concurrent.TimeUnit

interface Clock {

    fun currentTimeMillis(): Long

    /**
     * True once now reaches timeMillis + sinceMillis; e.g. 1000 and 5000 elapse at 6000,
     * inclusive.
     */
    fun hasTimeElapsed(timeMillis: Long, sinceMillis: Long) =
        currentTimeMillis() >= timeMillis + sinceMillis

    fun hasTimeElapsed(time: Long, timeUnit: TimeUnit, sinceTime: Long, sinceTimeUnit: TimeUnit) =
        hasTimeElapsed(timeUnit.toMillis(time), sinceTimeUnit.toMillis(sinceTime))
}
