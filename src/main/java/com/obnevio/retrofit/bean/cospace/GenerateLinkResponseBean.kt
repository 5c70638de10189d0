/*
 * Response with a space id, key, timestamp and URL, plus the inherited status.
 */
package com.obnevio.retrofit.bean.cospace

class GenerateLinkResponseBean : CommonResponseBean(){
    var spaceId:String = ""
    var key:String = ""
    var timestamp:String = ""
    var url:String = ""
}
