package com.evernote.android.multishotcamera.util

object MathUtil {

    /**
     * Always return normalized angle in range 0 - 359.
     */
    fun normalizeAngleDegree(degree: Int): Int {
        // Kotlin % keeps the dividend's sign: -90 % 360 is -90, so adding 360 gives 270.
        return ((degree % 360) + 360) % 360
    }
}
