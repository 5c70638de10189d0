/*
 * One step of a sequential move-in over noteIds. On success it asks CoSpaceNoteRequest to handle
 * position + 1 with the same arguments. A failure ends the chain and goes to callback.
 */
package com.obnevio.cospace.request

import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler

class MoveInNotesRecursionCallback(
        private val position: Int,
        private val request: CoSpaceNoteRequest,
        private val spaceId: String,
        private val notebookId: String,
        private val noteIds: Array<String>,
        private val callback: IRetrofitCallback?
) : IRetrofitCallback {

    override fun failed(e: ExceptionHandler.ResponseThrowable) {
        callback?.failed(e)
    }

    override fun success() {
        request.moveInNotesRecursion(spaceId, notebookId, noteIds, position + 1, callback)
    }
}
