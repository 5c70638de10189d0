/*
 * Declares the Retrofit endpoints for binding and checking the user's real-name identity;
 * RealNameRepository calls them, and each returns an unexecuted Call around ResponseJson.
 */
package com.obnevio.everconnection.nameauth.network

import com.evernote.util.Global
import com.obnevio.everconnection.entity.req.BindUserRealNameIdentityRequest
import com.obnevio.everconnection.entity.rsp.BindUserRealNameIdentityResponse
import com.obnevio.everconnection.nameauth.network.http.BaseApi
import com.obnevio.everconnection.nameauth.network.http.ResponseJson
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface RealNameApi : BaseApi {
    /**
     * When no auth value is passed, the header is read from the current account at call time, so a
     * new token applies to the next request; a null token is sent as an empty string.
     */
    @POST("/third/everconnection/restful/v1/bindRealNameIdentity")
    @Headers("Content-Type: application/json")
    fun bindUserRealNameIdentity(
        @Body bindUserRealNameIdentityRequest: BindUserRealNameIdentityRequest,
        @Header("auth") auth: String? = Global.accountManager().account.info().authToken ?: ""
    ): Call<ResponseJson<BindUserRealNameIdentityResponse>>

    /**
     * Uses the same auth default as the bind call.
     */
    @GET("/third/everconnection/restful/v1/checkRealNameIdentity")
    @Headers("Content-Type: application/json")
    fun checkUserRealNameIdentity(@Header("auth") auth: String? = Global.accountManager().account.info().authToken ?: ""): Call<ResponseJson<String>>
}
