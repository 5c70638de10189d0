/*
 * Sets per-request connect, read and write timeouts in an OkHttp interceptor. Each request's full
 * URL is matched by suffix against two endpoint paths, which gives 10 or 3 seconds, and any other
 * request gets DEFAULT_TIMEOUT seconds before the chain proceeds.
 */
package com.obnevio.httprequest

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

class DynamicTimeoutInterceptor : Interceptor {

    companion object {
        const val DEFAULT_TIMEOUT = 60
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This is the whole URL string, query included, so a URL such as ".../blog-note/check?x=1"
        // matches neither suffix and keeps the 60-second default.
        val method = request.url().toString()
        var duration = DEFAULT_TIMEOUT
        when {
            isTenTimeoutRequest(method) -> {
                duration = 10
            }
            isThreeTimeoutRequest(method) -> {
                duration = 3
            }
        }
        return chain
            .withConnectTimeout(duration, TimeUnit.SECONDS)
            .withReadTimeout(duration, TimeUnit.SECONDS)
            .withWriteTimeout(duration, TimeUnit.SECONDS)
            .proceed(request)
    }

    fun isTenTimeoutRequest(url: String): Boolean {
        return url.endsWith("public/blog-user/follow")
    }

    fun isThreeTimeoutRequest(url: String): Boolean {
        return url.endsWith("public/share/blog-note/check")
    }

}
