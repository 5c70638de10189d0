/*
 * Base response shape that subclasses extend: a nested commonResponse whose status defaults to 0
 * and message to an empty string.
 */
package com.obnevio.retrofit.bean.cospace

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class CommonResponseBean : Serializable {
    var commonResponse:CommonResponseChildBean = CommonResponseChildBean()
    class CommonResponseChildBean{
        @SerializedName("status")
        var status:Int = 0
        @SerializedName("msg")
        var msg:String = ""
    }
}
