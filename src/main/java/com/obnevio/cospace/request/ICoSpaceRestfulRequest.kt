/*
 * Declares a request that fetches the space list through a callback.
 */
package com.obnevio.cospace.request

import com.obnevio.retrofit.callback.IRetrofitAnyCallback

interface ICoSpaceRestfulRequest {

    fun getSpaceList(callback: IRetrofitAnyCallback?)
}
