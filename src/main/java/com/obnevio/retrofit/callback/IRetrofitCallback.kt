/*
 * Callback contract with a no-argument success and a non-null ResponseThrowable failure.
 */
package com.obnevio.retrofit.callback

import com.obnevio.retrofit.error.ExceptionHandler

/**
 * 自定义回调的Retrofit回调
 */

interface IRetrofitCallback {

    fun success()

    fun failed(e: ExceptionHandler.ResponseThrowable)

}
