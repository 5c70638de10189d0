/*
 * Holds the shared values for the real-time socket feature: string codes that the incoming
 * message's type field is matched against, the JSON field names used to read and build messages,
 * socket endpoints, a retry cap and the heartbeat period. Type codes are strings, not numbers, so
 * they are compared directly with the parsed type text, and the heartbeat uses the negative code
 * "-1".
 */
package com.obnevio.websocket.constants

import com.evernote.client.AppAccountInfo

object WebSocketConstants {
  /**
   * 重连最大次数限制
   */
  const val RETRY_MAX_TIMES = 10
  const val RETRY_DEFAULT_TIMES = 0

  /**
   * 表名称
   */
  const val TABLE_NAME = "websocket"
  /**
   * Builds the transcription socket address from the account's own service host, and ends in a
   * question mark so query parameters can follow directly.
   */
  val AppAccountInfo.translateWss: String
    get() = "wss://$serviceHost/third/voice/ws/actualTimeConverterText?"

  /**
   * 语音转文字
   */
  const val WEB_SOCKET_TYPE_AUDIO_TRANSCRIPTION = "5"

  /*
   *语音助手转写的数据需要同步
   */
  const val WEB_SOCKET_TYPE_AUDIO_TRANSCRIPTION_VOICE_APP = "10"

  /**
   *  离线语音转写消息
   */
  const val WEB_SOCKET_TYPE_OFFLINE_SPEECH_TO_TEXT = "7"

  /**
   * 心跳包类型
   */
  const val WEB_SOCKET_TYPE_HEARTBEAT = "-1"

  /**
   * 心跳时间
   */
  const val WEB_SOCKET_HEART_BEATS_TIME_MINUTES = 30L

  /**
   * WebSocket链接地址
   */
  const val WEB_SOCKET_URL = "wss://wss.app.notes.example/ws"

  /**
   * 多人协作
   */
  const val WEB_SOCKET_TYPE_COSPACE = "2"

  /**
   * EverHub
   */
  const val WEB_SOCKET_TYPE_EVERHUB = "4"

  /**
   * 用户改了相关资料同步类型
   */
  const val WEB_SOCKET_TYPE_PROFILE = "1"

  /**
   * 数据字段名
   */
  const val DATA = "data"

  /**
   * 类型字段名
   */
  const val TYPE = "type"

  /**
   * id字段名
   */
  const val ID = "id"

  /**
   * deviceId
   */
  const val DEVICE_ID = "deviceId"

  /**
   * accessToken
   */
  const val TOKEN = "token"

  /**
   * userId
   */
  const val USER_ID = "userId"

  /**
   * websocket stage url
   */
  const val WEB_SOCKET_STAGE_URL = "wss://wss.stage.notes.example/ws"
  /**
   * Alternate stage endpoints that share the same path and differ only in host.
   */
  const val WEB_SOCKET_STAGE8_URL = "wss://wss.stage-8.notes.example/ws"
  const val WEB_SOCKET_STAGE10_URL = "wss://wss.stage-10.notes.example/ws"
  const val WEB_SOCKET_STAGE11_URL = "wss://wss.stage-11.notes.example/ws"
  const val WEB_SOCKET_STAGE3_URL = "wss://wss.stage-3.notes.example/ws"
}
