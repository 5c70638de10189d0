/*
 * Builds one shared Retrofit client for the logged-in account and hands out API proxies from it.
 * The eager singleton runs initRetrofitManager from init, so the client exists only if an account
 * was logged in at that moment; otherwise retrofit stays null until initRetrofitManager is called
 * again.
 */
package com.obnevio.retrofit.manager

import com.evernote.util.Global
import com.evernote.util.http.UserAgentInterceptor
import com.obnevio.retrofit.service.RetrofitApiService
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManager {

    /**
     * Null until a logged-in initialisation succeeds; the accessors below use !! and throw
     * NullPointerException while it is null.
     */
    var retrofit: Retrofit? = null
        private set
    val retrofitApiService: RetrofitApiService
        get() = retrofit!!.create(RetrofitApiService::class.java)

    inline fun <reified T> getService(): T = retrofit!!.create(T::class.java)

    companion object {

        val singleton = RetrofitManager()

    }

    init {
        initRetrofitManager()
    }

    fun initRetrofitManager() {
        // Undeliverable Rx errors are ignored
        RxJavaPlugins.setErrorHandler { }
        if (Global.accountManager().account.isLoggedIn) {
            val okHttpBuilder = OkHttpClient.Builder()
                    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(60000L, TimeUnit.MILLISECONDS)
            okHttpBuilder.addInterceptor(UserAgentInterceptor())
            val okHttpClient = okHttpBuilder.build()
            // Relative endpoint paths resolve against this base, and Retrofit rejects a base whose
            // path does not end in a slash.
            val baseUrl = Global.accountManager().account.info().serviceUrl ?: "https://app.obnevio.com"
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
    }

}
