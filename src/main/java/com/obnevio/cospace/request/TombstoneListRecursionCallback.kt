/*
 * Pages through a space's tombstone list. After each page, result holds the latest response. While
 * offset is below total it requests again from that offset; otherwise it stores updateCount for
 * the space and reports success.
 */
package com.obnevio.cospace.request

import android.util.Log

import com.obnevio.retrofit.bean.cospace.TombstoneListResponse
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler

import kotlin.jvm.internal.Ref

class TombstoneListRecursionCallback(
        private val result: Ref.ObjectRef<TombstoneListResponse>,
        private val request: CoSpaceRequest,
        private val spaceId: String,
        private val updateCount: Int,
        private val callback: IRetrofitCallback?

) : IRetrofitCallback {

    override fun failed(e: ExceptionHandler.ResponseThrowable) {
        callback?.failed(e)
    }

    override fun success() {
        // result.element must be set before success runs, or !! throws. For example, offset 50
        // with total 120 fetches again from 50, while offset 120 ends the paging.
        if (result.element!!.offset < result.element!!.total) {
            val tag = request.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "递归 --- getTombstoneListRequest")
            }
            request.getTombstoneListRequest(spaceId, updateCount, result.element!!.offset, callback)
        } else {
            request.insertTombstoneUpdateCount(spaceId, updateCount)
            callback?.success()
        }
    }
}
