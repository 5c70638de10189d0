package com.evernote.android.api.rest.customclient

import android.content.Context
import androidx.annotation.VisibleForTesting
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * This factory is used to create [OkHttpClient]s which ignore
 * all cache headers and return cached results when possible.
 */
@Singleton
class ForceCacheOkHttpFactory @Inject constructor(private val context: Context) {

  /**
   * Added as a network interceptor, so it rewrites each network response before it reaches the
   * cache.
   */
  fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
    .addNetworkInterceptor(ForceCacheResponseInterceptor())
    .cache(Cache(File(context.cacheDir, "http_cache"), CACHE_SIZE))
    .build()

  @VisibleForTesting class ForceCacheResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
      val response = chain.proceed(chain.request())
      val cacheControl = CacheControl.Builder()
        .maxAge(MAX_CACHE_AGE_MINUTES, TimeUnit.MINUTES)
        .build()
      return response.newBuilder()
        .removeHeader("Pragma")
        .removeHeader("Cache-Control")
        .header("Cache-Control", cacheControl.toString())
        .build()
    }
  }

  companion object {
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, i.e. 10 MiB.
     */
    private const val CACHE_SIZE = 1024L * 1024 * 10
    private const val MAX_CACHE_AGE_MINUTES = 30
  }
}
