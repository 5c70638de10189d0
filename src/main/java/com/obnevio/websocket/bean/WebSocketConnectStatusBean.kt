/*
 * Serializable connection result. The secondary constructors give code-only results a status of
 * false, and give status-only results code -1 and empty strings.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class WebSocketConnectStatusBean(
  val code: Int,
  val data: String,
  val message: String,
  var status: Boolean
) : Serializable {
  constructor(code: Int, data: String, message: String) : this(code, data, message, false)
  constructor(status: Boolean) : this(-1, "", "", status)
}
