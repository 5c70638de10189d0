package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Posted on RxBus when the unread message badge changes; [badgeCount] is the number to show.
 */
@Keep
data class WebSocketBadgeBean(var badgeCount: Int = 0) : Serializable
