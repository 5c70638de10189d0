/*
 * Callback contract: success receives any number of values of any type, failed a possibly null
 * ResponseThrowable.
 */
package com.obnevio.retrofit.callback

import com.obnevio.retrofit.error.ExceptionHandler

/**
 * 自定义回调的Retrofit Anything回调
 */

interface IRetrofitAnyCallback {

    fun success(vararg anys : Any)

    fun failed(e: ExceptionHandler.ResponseThrowable?)

}
