/*
 * One step of a sequential restore over noteIds for a space. On success it calls
 * restoreNotesRecursion for position + 1. Any failure ends the chain and is passed to callback.
 */
package com.obnevio.cospace.request

import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler

class RestoreNotesRecursionCallback(
        private val position: Int,
        private val request: CoSpaceNoteRequest,
        private val spaceId: String,
        private val noteIds: Array<String>,
        private val callback: IRetrofitCallback?
) : IRetrofitCallback {

    override fun failed(e: ExceptionHandler.ResponseThrowable) {
        callback?.failed(e)
    }

    override fun success() {
        request.restoreNotesRecursion(spaceId, noteIds, position + 1, callback)
    }
}
