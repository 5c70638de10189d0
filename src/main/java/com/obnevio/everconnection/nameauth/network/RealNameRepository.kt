/*
 * Turns the two real-name calls into Either results: each runs its Call through blockCallAPi,
 * turns a non-success ResponseJson into an exception, and catches every Throwable into Left, so
 * callers get no throw. On success the whole response comes back as Right.
 */
package com.obnevio.everconnection.nameauth.network

import com.obnevio.audiotranscribe.functional.Either
import com.obnevio.everconnection.entity.req.BindUserRealNameIdentityRequest
import com.obnevio.everconnection.entity.rsp.BindUserRealNameIdentityResponse
import com.obnevio.everconnection.nameauth.network.http.BaseRepository
import com.obnevio.everconnection.nameauth.network.http.ResponseJson
import com.obnevio.everconnection.nameauth.network.http.RetrofitService
import com.obnevio.everconnection.nameauth.network.http.blockCallAPi

class RealNameRepository : BaseRepository() {
    /**
     * Built on first access and reused for later calls on the same repository instance.
     */
    val service: RealNameApi by lazy {
        RetrofitService.getService(RealNameApi::class.java)
    }

    fun bindUserRealNameIdentity(bindUserRealNameIdentityRequest: BindUserRealNameIdentityRequest): Either<Throwable, ResponseJson<BindUserRealNameIdentityResponse>> {
        return try {
            val result = blockCallAPi {
                service.bindUserRealNameIdentity(bindUserRealNameIdentityRequest)
            }
            // isSuccess needs code 20000; the exception message is null when the response has no
            // error object, and the catch below turns it into Left.
            if (!result.isSuccess()) {
                throw Exception(result.error?.msg)
            } else {
                Either.Right(result)
            }
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }

    fun checkUserRealNameIdentity(): Either<Throwable, ResponseJson<String>> {
        return try {
            val result = blockCallAPi {
                service.checkUserRealNameIdentity()
            }
            if (!result.isSuccess()) {
                throw Exception(result.error?.msg)
            } else {
                Either.Right(result)
            }
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }
}
