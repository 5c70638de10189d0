/*
 * Note metadata record mapped by Gson; noteId fills guid, the other keys match their properties,
 * and absent keys leave fields null.
 */
package com.obnevio.retrofit.bean.cospace

import com.google.gson.annotations.SerializedName

class NoteProto : CommonResponseBean(){
    @SerializedName("noteId")
    var guid:String ?= null
    @SerializedName("notebookId")
    var notebookId:String ?= null
    @SerializedName("spaceId")
    var spaceId:String ?= null
    /**
     * updateUserId is an Int here, while NoteBookBean keeps it as a String.
     */
    @SerializedName("updateUserId")
    var updateUserId:Int ?= null
    @SerializedName("updateTs")
    var updateTs:Long ?= null
    @SerializedName("isActive")
    var isActive:Boolean ?= null
    @SerializedName("hasOuterUser")
    var hasOuterUser:Boolean ?= null
    @SerializedName("outerUserCount")
    var outerUserCount:Int ?= null
}
