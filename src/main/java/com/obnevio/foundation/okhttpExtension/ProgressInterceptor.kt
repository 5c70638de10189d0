package com.obnevio.foundation.okhttpExtension

import android.net.Uri

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor : Interceptor {

    private val mListeners = HashMap<Uri, ArrayList<ProgressListener>>()

    @Synchronized
    fun addListener(uri: Uri, listener: ProgressListener) {
        mListeners.getOrPut(uri) { ArrayList() }.add(listener)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        val originalBody = originalResponse.body() ?: return originalResponse
        // Listeners are matched by the parsed request URL, so addListener needs a Uri that parses
        // to an equal value.
        val uri = Uri.parse(originalResponse.request().url().toString())
        // The listeners are taken out under the lock, so each serves only the next response for
        // its URL; URLs without listeners get the untouched response.
        val listeners = synchronized(this) { mListeners.remove(uri) } ?: return originalResponse
        return originalResponse.newBuilder()
            .body(ProgressResponseBody(uri, originalBody, listeners))
            .build()
    }
}
