/*
 * Forwards success and failure unchanged to databack and adds no handling of its own; when
 * databack is null, both outcomes are dropped.
 */
package com.obnevio.cospace.request

import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler

class RequestTombstoneListForAllCallback(private val databack: IRetrofitCallback?) : IRetrofitCallback {
    override fun failed(e: ExceptionHandler.ResponseThrowable) {
        databack?.failed(e)
    }

    override fun success() {
        databack?.success()
    }
}
