/*
 * Wraps the callback for one space's detail request. Each outcome is logged at INFO under the
 * request's logger tag, with the space id, and then passed unchanged to databack. A null databack
 * drops it.
 */
package com.obnevio.cospace.request

import android.util.Log

import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler

class GetSpaceDetailCallback(
        private val request: CoSpaceRequest,
        private val databack: IRetrofitCallback?,
        private val spaceId: String
) : IRetrofitCallback {

    override fun failed(e: ExceptionHandler.ResponseThrowable) {
        val tag = request.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "getSpaceDetailData --- failed $spaceId")
        }
        databack?.failed(e)
    }

    override fun success() {
        val tag = request.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "getSpaceDetailData --- success $spaceId")
        }
        databack?.success()
    }
}
