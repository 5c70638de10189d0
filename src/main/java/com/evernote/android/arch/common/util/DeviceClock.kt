package com.evernote.android.arch.common.util

/**
 * [Clock] for use on the device
 */
object DeviceClock : Clock {
    /**
     * Wall clock time, so a change to the system time shifts every comparison made with it.
     */
    override fun currentTimeMillis(): Long =
        System.currentTimeMillis()
}
