/*
 * Supplies the current time and inclusive elapsed-time checks built on it.
 */
package com.evernote.util

import java.util.concurrent.TimeUnit

interface Clock {
    fun currentTimeMillis(): Long

    fun hasTimeElapsed(timeMillis: Long, sinceMillis: Long): Boolean {
        // Inclusive bound: since 1000 and time 500 gives true from 1500 onward.
        return currentTimeMillis() >= sinceMillis + timeMillis
    }

    fun hasTimeElapsed(time: Long, timeUnit: TimeUnit, sinceTime: Long, sinceTimeUnit: TimeUnit): Boolean {
        return hasTimeElapsed(timeUnit.toMillis(time), sinceTimeUnit.toMillis(sinceTime))
    }
}
