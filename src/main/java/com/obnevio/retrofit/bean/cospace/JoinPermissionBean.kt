/*
 * Response pairing a space id with an integer permission, defaulting to 0 and empty.
 */
package com.obnevio.retrofit.bean.cospace

class JoinPermissionBean : CommonResponseBean(){
    var permission:Int = 0
    var spaceId:String =""
}
