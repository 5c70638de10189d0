/*
 * Builds and caches the one Retrofit service used for note version list requests. The first access
 * creates it with an OkHttp client that uses 60-second timeouts and a Gson converter.
 * releaseService drops the cache, so the next access builds a new one.
 */
package com.evernote.ui.note.noteversion.http

import com.evernote.engine.oem.OEMEngineHelper
import com.evernote.util.Global

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

object NoteVersionListRetrofit {

    private var versionListApi: NoteVersionListApi? = null

    val versionListService: NoteVersionListApi
        get() {
            // The service is built only when none is cached and OEMEngineHelper.isReady() is true.
            // If the engine is not ready and nothing is cached, the assertion below throws, so
            // callers must access this only after the engine is ready.
            if (versionListApi == null && OEMEngineHelper.isReady()) {
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60000, TimeUnit.MILLISECONDS)
                    .readTimeout(60000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60000, TimeUnit.MILLISECONDS)
                    .build()
                // The base URL is read from the account active at build time and stays fixed until
                // releaseService is called.
                val serviceUrl = Global.accountManager().account.info().serviceUrl
                val retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(serviceUrl)
                    .build()

                versionListApi = retrofit.create(NoteVersionListApi::class.java)
            }
            return versionListApi!!
        }

    /**
     * Clearing the cache makes the next access rebuild the service with the then-current account's
     * service URL.
     */
    fun releaseService() {
        versionListApi = null
    }
}
