/*
 * Serializable incoming socket message, with id and type at the top and the details in a nested
 * Data object whose fields default to empty or false.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketReceiveBean: Serializable {
  var id: String = ""
  var type: String = ""
  var data: Data = Data()

  class Data : Serializable {
    var isRead: Boolean = false
    var subType: Int? = null
    var msgType: String = ""
    var receiverId: String = ""
    var title: String = ""
    var content: String = ""
    var time: String = ""
    var agree: String = ""
    var guid: String = ""
    var url: String = ""
    var senderId: String = ""
    var shard: String = ""
    var clientActionType: Int = 0
    var customData: String = ""
    // These flags read msgType "1" with agree "0", "1" or "2" as pending, agreed or refused, and
    // msgType "2" as a viewable detail, so at most one of the first three holds.
    fun showOperation() = msgType == "1" && agree == "0"
    fun showAgreed() = msgType == "1" && agree == "1"
    fun showRefused() = msgType == "1" && agree == "2"
    fun showViewDetail() = msgType == "2"
  }
}
