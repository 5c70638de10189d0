/*
 * Receives cumulative bytes read, total length and whether reading ended.
 */
package com.obnevio.foundation.okhttpExtension

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
