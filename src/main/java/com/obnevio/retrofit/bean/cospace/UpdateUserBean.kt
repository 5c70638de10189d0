/*
 * Holds a user's icon URL and nickname, both nullable.
 */
package com.obnevio.retrofit.bean.cospace

class UpdateUserBean {
    var iconUrl:String?=null
    var nickName:String?=null
}
