/*
 * Groups the close code and its reason text in nested objects, so callers pass CODE.NORMAL_CLOSE
 * together with TIP.NORMAL_CLOSE.
 */
package com.obnevio.websocket.bean

/**
 * Close codes and reasons passed to WebSocket.close().
 */
class WebSocketStatus {

    object CODE {
        /** RFC 6455 normal closure. */
        const val NORMAL_CLOSE = 1000
    }

    object TIP {
        const val NORMAL_CLOSE = "normal close"
    }
}
