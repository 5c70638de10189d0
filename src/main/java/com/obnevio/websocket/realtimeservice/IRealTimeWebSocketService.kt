/*
 * Extends the WebSocket service contract with sending binary ByteString frames to the server.
 */
package com.obnevio.websocket.realtimeservice

import com.obnevio.websocket.service.IWebSocketService

import okio.ByteString

interface IRealTimeWebSocketService : IWebSocketService {
    fun sendMessageToServer(sendMsg: ByteString)
}
