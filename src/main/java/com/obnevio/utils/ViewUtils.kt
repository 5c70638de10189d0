/*
 * Debounces taps with one timestamp taken from elapsedRealtime, which does not jump when the wall
 * clock is changed.
 */
package com.obnevio.utils

import android.os.SystemClock

object ViewUtils {

    private const val DEFAULT_INTERVAL_MS = 500L

    private var lastClickTime = 0L

    /**
     * True when called again within [intervalMs] of the last accepted call, i.e. a repeated click to drop; false
     * otherwise, and this call becomes the last accepted one. One clock is shared by all callers.
     */
    @JvmStatic
    @JvmOverloads
    fun doubleClick(intervalMs: Long = DEFAULT_INTERVAL_MS): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example with 500: after a call accepted at 1000, a call at 1300 is dropped and leaves
        // 1000 in place, so a call at 1600 is accepted. The first call always passes, and an
        // interval of 0 or less never drops anything.
        if (lastClickTime != 0L && now - lastClickTime in 0 until intervalMs) {
            return true
        }
        lastClickTime = now
        return false
    }
}
