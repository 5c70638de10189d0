/*
 * Declares Retrofit POST endpoints that send the token in the auth header and emit the response
 * parsed as PaywallInfo.
 */
package com.obnevio.supernote.paywall.apiservice

import com.obnevio.supernote.paywall.model.PaywallInfo

import io.reactivex.Observable

import retrofit2.http.Header
import retrofit2.http.POST

interface PaywallService {

    @POST("third/limitation/freeTrialInfo")
    fun paywallInfo(@Header("auth") token: String): Observable<PaywallInfo>

    @POST("third/limitation/updateUserFreeTrial")
    fun updateFreeTrial(@Header("auth") token: String): Observable<PaywallInfo>

}
