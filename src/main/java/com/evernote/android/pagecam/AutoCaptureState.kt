/*
 * Maps native integers to auto-capture phases by ordinal; out-of-range values such as -1 or 3
 * become SEARCHING.
 */
package com.evernote.android.pagecam

enum class AutoCaptureState {

    SEARCHING,

    QUAD_ACQUIRED,

    CAPTURE_READY;

    companion object {

        @JvmStatic
        fun fromInteger(value: Int): AutoCaptureState {
            return if (value < 0 || value > values().lastIndex) SEARCHING else values()[value]
        }
    }
}
