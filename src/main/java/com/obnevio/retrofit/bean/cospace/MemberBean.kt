/*
 * One member record with user, space, role, join time and active flag, plus a nested profile
 * holding nickname and icon URL; every field is nullable.
 */
package com.obnevio.retrofit.bean.cospace

class MemberBean : CommonResponseBean(){
    var profileInfo:ProfileInfoBean ?= null
    var userId:String ?= null
    var spaceId:String ?= null
    var role:Int ?= null
    var joinTime:Long ?= null
    var isActive:Boolean ?= null

    class ProfileInfoBean {
        var iconUrl:String ?= null
        var nickName:String ?= null
    }
}
