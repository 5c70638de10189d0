/*
 * Wraps a response body so each read reports progress to the given listeners. source() builds,
 * once, a buffered source over a forwarding source that counts bytes; length and type come
 * straight from the wrapped body.
 */
package com.obnevio.foundation.okhttpExtension

import android.net.Uri

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

class ProgressResponseBody(
    private val mUri: Uri,
    private val mResponseBody: ResponseBody,
    private val mProgressListeners: List<ProgressListener>?
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long = mResponseBody.contentLength()

    override fun contentType(): MediaType? = mResponseBody.contentType()

    override fun source(): BufferedSource {
        // Cached so repeated calls share one buffer and one running total; a second wrapper would
        // restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = source(mResponseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += if (!isSourceExhausted(bytesRead)) bytesRead else 0
                mProgressListeners?.forEach {
                    // A listener's failure is swallowed so it cannot break the read.
                    runCatching {
                        it.update(totalBytesRead, mResponseBody.contentLength(), isSourceExhausted(bytesRead))
                    }
                }
                return bytesRead
            }
        }
    }

    private fun isSourceExhausted(bytesRead: Long) = bytesRead == SOURCE_EXHAUSTED

    companion object {
        private const val SOURCE_EXHAUSTED = -1L
    }
}
