/*
 * Turns an incoming socket message into a sync request. startSync reads the message type and sends
 * profile, co-space and voice-app transcription messages to their own start method. Every other
 * type is ignored. Each start method calls the inherited startSyncInSyncService, and the only
 * difference between them is the context string passed along.
 */
package com.obnevio.websocket.manager

import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.constants.WebSocketConstants.WEB_SOCKET_TYPE_AUDIO_TRANSCRIPTION_VOICE_APP
import com.obnevio.websocket.constants.WebSocketConstants.WEB_SOCKET_TYPE_COSPACE
import com.obnevio.websocket.constants.WebSocketConstants.WEB_SOCKET_TYPE_PROFILE

object WebSocketSyncManager : WebSocketBaseManager() {

  /**
   * The simple class name of this object, "WebSocketSyncManager", is the prefix of every sync
   * context string.
   */
  val TAG: String = WebSocketSyncManager.javaClass.simpleName

  /**
   * tag for startSyncForProfile
   */
  const val TAG_FUN_SIMPLE_NAME_START_SYNC_FOR_RROFILE = "startSyncForProfile"
  const val TAG_FUN_SIMPLE_NAME_START_SYNC_FOR_COSPACE = "startSyncForCoSpace"
  const val TAG_FUN_SIMPLE_NAME_START_SYNC_FOR_TRANSCRIPTION = "startSyncForTranscription"

  /**
   * A null message returns without effect. Type "1" goes to the profile sync, "2" to the co-space
   * sync and "10" to the transcription sync, and any other type falls through to the empty else
   * branch.
   */
  fun startSync(webSocketReceiveBean: WebSocketReceiveBean? = null) {
    if (webSocketReceiveBean == null) {
      return
    }
    val type = webSocketReceiveBean.type
    when (type) {
      WEB_SOCKET_TYPE_PROFILE -> {
        startSyncForProfile()
      }
      WEB_SOCKET_TYPE_COSPACE -> {
        startSyncForCoSpace()
      }
      WEB_SOCKET_TYPE_AUDIO_TRANSCRIPTION_VOICE_APP -> {
        startSyncForTranscription()
      }
      else -> {
      }
    }
  }

  fun startSyncForProfile() {
    // For example, this passes "WebSocketSyncManager startSyncForProfile" as the context.
    startSyncInSyncService("$TAG $TAG_FUN_SIMPLE_NAME_START_SYNC_FOR_RROFILE")
  }

  fun startSyncForCoSpace() {
    startSyncInSyncService("$TAG $TAG_FUN_SIMPLE_NAME_START_SYNC_FOR_COSPACE")
  }

  fun startSyncForTranscription() {
    startSyncInSyncService("$TAG $TAG_FUN_SIMPLE_NAME_START_SYNC_FOR_TRANSCRIPTION")
  }
}
