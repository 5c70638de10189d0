/*
 * Detects the main thread by comparing the main looper with the caller's looper.
 */
package com.evernote.android.arch.common

import android.os.Looper

object DefaultMainThreadFinder : MainThreadFinder {
    override fun isMainThread(): Boolean {
        return Looper.getMainLooper() === Looper.myLooper()
    }
}
