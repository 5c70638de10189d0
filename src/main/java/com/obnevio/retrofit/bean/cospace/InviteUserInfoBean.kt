/*
 * Holds phone, email, requesting user id and role, each null until set.
 */
package com.obnevio.retrofit.bean.cospace

class InviteUserInfoBean {
    var phone:String ?= null
    var email:String ?= null
    var requestUserId:Int ?= null
    var role:Int ?= null
}
