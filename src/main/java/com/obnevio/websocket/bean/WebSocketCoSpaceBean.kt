/*
 * Serializable pair of a space id and a type code from the companion constants.
 */
package com.obnevio.websocket.bean

import java.io.Serializable

class WebSocketCoSpaceBean : Serializable {
  companion object {
    val NORMAL = 0
    val REMOVE_MEMBER = 1
    val DELETE_SPACE = 2
    val STOP_SHARE_SPACE = 3
  }

  var spaceId: String = ""
  /**
   * Starts at -1, which matches none of the constants 0 to 3.
   */
  var type: Int = -1

}
