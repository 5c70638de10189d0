/*
 * Response carrying one URL alongside the inherited status and message.
 */
package com.obnevio.retrofit.bean.cospace

class GenerateQrCodeBean : CommonResponseBean(){
    var url:String = ""
}
