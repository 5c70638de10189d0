package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Posted on RxBus to ask the WebSocketService to close its connection.
 */
@Keep
class WebSocketCloseBean : Serializable
