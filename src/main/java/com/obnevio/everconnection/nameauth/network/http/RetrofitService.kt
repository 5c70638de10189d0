/*
 * Builds and caches Retrofit API proxies for the logged-in account's service URL. getService looks
 * up the interface class in a concurrent map. On a miss while logged in, it builds a Retrofit over
 * the shared OkHttpClient, the RxJava2 adapter and customGson, then stores the proxy. The client
 * adds a JSON content type to each request, plus the auth token when logged in. clearService
 * empties the cache so proxies are rebuilt.
 */
package com.obnevio.everconnection.nameauth.network.http

import com.evernote.util.Global
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitService {

    /**
     * Each proxy keeps the serviceUrl that was current when it was built, until clearService
     * empties the map.
     */
    private val serviceApis = ConcurrentHashMap<Class<*>, BaseApi>()

    fun clearService() {
        serviceApis.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseApi> getService(clazz: Class<T>): T {
        // With no cached instance and no logged-in account, service stays null and the !! throws
        // NullPointerException.
        var service = serviceApis[clazz] as? T
        if (service == null && Global.accountManager().account.isLoggedIn) {
            val serviceUrl = Global.accountManager().account.info().serviceUrl
            val retrofit = Retrofit.Builder().client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(customGson)).baseUrl(serviceUrl).build()
            service = retrofit.create(clazz)
            serviceApis[clazz] = service
        }
        return service!!
    }

    /**
     * Created once on first access, and each of the three timeouts is 60 seconds.
     */
    val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val builder = OkHttpClient.Builder().connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS).writeTimeout(60000L, TimeUnit.MILLISECONDS)
        builder.addInterceptor {
            val request = it.request()
            val requestBuilder = request.newBuilder()
            requestBuilder.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
            if (Global.accountManager().isLoggedIn) {
                // A null token is sent as an empty auth header rather than being left out.
                val token = Global.accountManager().account.info().authToken ?: ""
                requestBuilder.addHeader(AUTH_HEADER_KEY, token)
            }
            it.proceed(requestBuilder.build())
        }
        builder.build()
    }

    val customGson: Gson
        get() {
            return GsonBuilder() // 处理字符转换数字异常问题
                .registerTypeAdapter(Long::class.java, NumberDeserializer())
                .registerTypeAdapter(Int::class.java, NumberDeserializer())
                .registerTypeAdapter(Double::class.java, NumberDeserializer())
                .registerTypeAdapter(Float::class.java, NumberDeserializer())
                .create()
        }

    const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
    const val CONTENT_TYPE_HEADER_VALUE = "application/json"
    const val AUTH_HEADER_KEY = "auth"
}
