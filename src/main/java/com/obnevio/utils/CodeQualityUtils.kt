/*
 * Holds a strict-mode flag set to false and an empty strictMode call.
 */
package com.obnevio.utils

object CodeQualityUtils {
    const val STRICT_MODE_SWITCH = false
    fun strictMode() {
    }
}
