/*
 * Lets the main thread check be bound to any implementation, such as DefaultMainThreadFinder.
 */
package com.evernote.android.arch.common

interface MainThreadFinder {
    fun isMainThread(): Boolean
}
