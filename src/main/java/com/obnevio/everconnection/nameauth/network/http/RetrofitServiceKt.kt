/*
 * Wraps API calls so that failures come back as a ResponseJson with its error set instead of as
 * thrown exceptions. blockCallAPi runs a Retrofit Call synchronously, safeCallApi awaits a suspend
 * call, and both pass the result through dealFailed.
 */
@file:JvmName("RetrofitServiceKt")

package com.obnevio.everconnection.nameauth.network.http

import retrofit2.Call

/**
 *
 * @param responseCall 数据为Any时使用ResponseJson<Any>，数据为String时使用ResponseJson<String>
 *
 */
fun <T> blockCallAPi(responseCall: () -> Call<ResponseJson<T>>): ResponseJson<T> {
    return try {
        // A missing body becomes an error response wrapping a NullPointerException.
        responseCall().execute().body()?.dealFailed() ?: ResponseJson<T>(error = Error(NullPointerException("response body is null")))
    } catch (throwable: Exception) {
        ResponseJson<T>(error = Error(throwable))
    }
}

/**
 * 处理错误
 * 请求失败时使用code、message设置error
 */
fun <T> ResponseJson<T>.dealFailed(): ResponseJson<T> {
    // Sets error on this same instance and returns it.
    if (!isSuccess()) {
        error = Error(code, message.orEmpty())
    }
    return this
}

suspend fun <T> safeCallApi(responseCall: suspend () -> ResponseJson<T>): ResponseJson<T> {
    return try {

        responseCall().dealFailed()
    } catch (throwable: Exception) {
        ResponseJson<T>(error = Error(throwable))
    }
}
