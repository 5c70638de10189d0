/*
 * Gives repositories two helpers: a blocking one that hands a Call factory to blockCallAPi, and a
 * suspending one that hands a lambda to safeCallApi.
 */
package com.obnevio.everconnection.nameauth.network.http

import retrofit2.Call

/***
 * 类说明：用于requester返回内到外数据处理，异常处理
 */
open class BaseRepository {
    /**
     * 处理Block call
     */
    fun <T> processBlockCall(responseCall: () -> Call<ResponseJson<T>>): ResponseJson<T> {
        return blockCallAPi(responseCall)
    }

    suspend fun <T> processCall(responseCall: suspend () -> ResponseJson<T>): ResponseJson<T> {
        return safeCallApi(responseCall)
    }
}
