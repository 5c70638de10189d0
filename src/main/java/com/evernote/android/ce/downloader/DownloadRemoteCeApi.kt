/*
 * A Retrofit service that fetches text as a Single from a URL given on each call.
 */
package com.evernote.android.ce.downloader

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

internal interface DownloadRemoteCeApi {

    @GET
    fun fetchRemoteCeContent(@Url url: String): Single<String>
}
