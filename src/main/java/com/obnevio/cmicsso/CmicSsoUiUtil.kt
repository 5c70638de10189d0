/*
 * Detects rapid repeat taps: checkTwice returns true within 500 ms of its previous call, and every
 * call resets the timestamp.
 */
package com.obnevio.cmicsso

object CmicSsoUiUtil {
    var mLastOperationTime: Long = 0

    fun checkTwice(): Boolean {
        val operationTime = System.currentTimeMillis()
        val units = 500L
        if (operationTime - mLastOperationTime < units) {
            mLastOperationTime = operationTime
            return true
        }
        mLastOperationTime = operationTime
        return false
    }
}
