/*
 * Response with a nullable space name and an integer join permission defaulting to 0.
 */
package com.obnevio.retrofit.bean.cospace

class JoinPermissionResponseBean : CommonResponseBean(){
    var spaceName:String ?= null
    var joinPermission:Int = 0
}
