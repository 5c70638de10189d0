/*
 * Describes an outgoing WebSocket message as an id, a type and a Data payload whose fields start
 * as empty strings, zero or false. The companion function fills all twelve Data fields from the
 * same-named fields of a WebSocketReceiveBean.Data.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketSendBean : Serializable {
    var id: String = ""
    var type: String = ""
    /**
     * Starts as an empty Data, so callers can set payload fields without creating it first.
     */
    var data: Data = Data()

    class Data : Serializable {
        var clientActionType: Int = 0
        var isRead: Boolean = false
        var msgType: String = ""
        var receiverId: String = ""
        var title: String = ""
        var content: String = ""
        var time: String = ""

        var agree: String = ""
        var guid: String = ""
        var senderId: String = ""
        var shard: String = ""
        var customData: String = ""
    }

    companion object {
        /**
         * Returns a new Data; the received object is only read, never changed.
         */
        fun receiveDataToSendData(rDara: WebSocketReceiveBean.Data): Data {
            val data = Data()
            data.apply {
                msgType = rDara.msgType
                clientActionType = rDara.clientActionType
                receiverId = rDara.receiverId
                title = rDara.title
                content = rDara.content
                time = rDara.time
                agree = rDara.agree
                guid = rDara.guid
                isRead = rDara.isRead
                senderId = rDara.senderId
                shard = rDara.shard
                customData = rDara.customData
            }
            return data
        }
    }
}
