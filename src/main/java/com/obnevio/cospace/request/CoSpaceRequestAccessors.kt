/*
 * Kotlin extensions expose CoSpaceRequest's session stream, RetrofitManager's singleton and API
 * service, and SpaceBean's space list; each returns the underlying member.
 */
package com.obnevio.cospace.request

import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.retrofit.service.RetrofitApiService
import io.reactivex.Observable

// The request classes reach the token stream and the Retrofit service through these accessors.
val CoSpaceRequest.sessionObservable: Observable<String>
    get() = getSessionObservable()

/**
 * Declared on the companion, so Kotlin callers write RetrofitManager.getSingleton().
 */
fun RetrofitManager.Companion.getSingleton(): RetrofitManager = singleton

fun RetrofitManager.getRetrofitApiService(): RetrofitApiService = retrofitApiService

val com.obnevio.retrofit.bean.cospace.SpaceBean.spaces: ArrayList<com.obnevio.cospace.bean.SpaceProto>
    get() = space
