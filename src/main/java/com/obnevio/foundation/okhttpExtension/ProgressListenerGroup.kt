/*
 * Fans one progress update out to every registered listener in order, under the same lock as
 * addListener; a listener that throws is logged and the rest still run.
 */
package com.obnevio.foundation.okhttpExtension

import java.util.ArrayList

import timber.log.Timber

class ProgressListenerGroup : ProgressListener {

    private val mListeners = ArrayList<ProgressListener>()

    @Synchronized
    fun addListener(listener: ProgressListener) {
        mListeners.add(listener)
    }

    @Synchronized
    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        mListeners.forEach {
            try {
                it.update(bytesRead, contentLength, done)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
