/*
 * Supplies Dagger singletons for the REST stack: one OkHttpClient with a pass-through network
 * interceptor and equal connect, read and write timeouts, a converter factory built from the
 * injected Moshi, and an RxJava 2 call adapter factory.
 */
package com.evernote.android.api.rest

import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
object RestApiModule {

  @Provides
  @JvmStatic
  @Singleton
  fun provideOkHttpClient(): OkHttpClient {
    // The apply block only adds the interceptor, and the timeouts are chained onto the same
    // builder afterwards. CONNECTION_TIMEOUT is read as milliseconds, so 10_000 gives ten seconds
    // for each phase.
    return OkHttpClient.Builder().apply {
      addNetworkInterceptor { chain ->
        // Rebuilds the request unchanged; kept as a separate step so it can be inspected while debugging
        val requestWithCredentials = chain.request().newBuilder().build()
        chain.proceed(requestWithCredentials)
      }
    }.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
       .readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
       .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).build()
  }

  @Provides
  @JvmStatic
  @Singleton
  fun provideMoshiConverterFactory(moshi: Moshi): MoshiConverterFactory {
    // The !! asserts non-null on the Java factory result before it enters the graph.
    return MoshiConverterFactory.create(moshi)!!
  }

  @Provides
  @JvmStatic
  @Singleton
  fun provideRx2JavaCallAdapter(): RxJava2CallAdapterFactory {
    return RxJava2CallAdapterFactory.create()!!
  }
}
