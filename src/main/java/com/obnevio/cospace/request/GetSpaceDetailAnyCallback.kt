/*
 * Handles the reply that lists spaces. On success it stores the pay walls and notebook limit, then
 * requests detail for the matching space through GetSpaceDetailCallback. On failure it logs and
 * forwards the error.
 */
package com.obnevio.cospace.request

import android.util.Log

import com.obnevio.cospace.util.CoSpaceUtil
import com.obnevio.retrofit.bean.cospace.SpaceBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler

class GetSpaceDetailAnyCallback(
        private val spaceId: String,
        private val request: CoSpaceRequest,
        private val databack: IRetrofitCallback?
) : IRetrofitAnyCallback {

    /**
     * A failure here is logged and passed to databack.
     */
    override fun failed(e: ExceptionHandler.ResponseThrowable?) {
        val tag = request.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, e?.toString() ?: "null")
        }
        // A null error is replaced with an empty-message error with code 1002, so databack always
        // gets a non-null value.
        databack?.failed(e ?: ExceptionHandler.ResponseThrowable("", 1002))
    }

    override fun success(vararg anys: Any) {
        // The first argument must be a SpaceBean; a different type throws ClassCastException, and
        // an empty call throws an index error.
        val spaceBean: SpaceBean = anys[0] as SpaceBean
        //将payWall数据保存PayWallUtil单例
        CoSpaceUtil.PayWallUtil.getInstance().setPayWalls(spaceBean.payWalls, spaceBean.notebookLimit)
        val list = spaceBean.space
        val targetSpace = spaceId
        val iRetrofitCallback = databack
        // If no guid matches spaceId, databack is never called; if several match, detail is
        // requested once for each.
        list.forEach {
            if (it.guid == targetSpace) {
                request.getSpaceDetailData(it, GetSpaceDetailCallback(request, iRetrofitCallback, targetSpace))
            }
        }
    }
}
