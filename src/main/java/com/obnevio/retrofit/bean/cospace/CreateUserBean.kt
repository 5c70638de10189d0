/*
 * Carries a user's nickname and icon URL; both start as null.
 */
package com.obnevio.retrofit.bean.cospace

class CreateUserBean {
    var nickName:String ?= null
    var iconUrl:String ?= null
}
