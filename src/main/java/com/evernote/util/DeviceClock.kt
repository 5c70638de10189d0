/*
 * Clock that reports the device's wall-clock time in milliseconds.
 */
package com.evernote.util

class DeviceClock : Clock {
    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
