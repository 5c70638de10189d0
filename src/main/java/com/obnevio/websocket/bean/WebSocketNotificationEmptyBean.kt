package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Posted on RxBus when a new profile message has been stored, so that the message views refresh.
 */
@Keep
class WebSocketNotificationEmptyBean : Serializable
