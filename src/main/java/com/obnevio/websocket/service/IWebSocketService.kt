package com.obnevio.websocket.service

/**
 * Callers hand over an already-serialized message; this interface does no encoding.
 */
interface IWebSocketService {

    /**
     * 发送消息.
     *
     * @param sendMsg 消息
     */
    fun sendMessageToServer(sendMsg: String)

}
