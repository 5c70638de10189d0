/*
 * Notebook record whose JSON names differ from its properties: notebookId fills guid, notebookName
 * fills name, and createTs and updateTs fill createTime and updateTime.
 */
package com.obnevio.retrofit.bean.cospace

import com.google.gson.annotations.SerializedName

class NoteBookBean : CommonResponseBean(){
    /**
     * Every field starts as null, so a key missing from the JSON leaves that field null rather
     * than giving it a default.
     */
    @SerializedName("notebookId")
    var guid:String ?= null
    @SerializedName("isActive")
    var isActive:Boolean ?= null
    @SerializedName("notebookName")
    var name:String ?= null
    @SerializedName("createTs")
    var createTime:Long ?= null
    @SerializedName("updateTs")
    var updateTime:Long ?= null
    @SerializedName("createUserId")
    var createUserId:String ?= null
    @SerializedName("updateUserId")
    var updateUserId:String ?= null
    @SerializedName("spaceId")
    var spaceId:String ?= null
    @SerializedName("noteCount")
    var noteCount:Int ?= null
    @SerializedName("hasOuter")
    var hasOuter:Boolean ?= null
}
