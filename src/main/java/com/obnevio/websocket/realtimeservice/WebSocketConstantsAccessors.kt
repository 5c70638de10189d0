package com.obnevio.websocket.realtimeservice

import com.evernote.client.AppAccountInfo
import com.obnevio.websocket.constants.WebSocketConstants

// The real-time service asks for the account's transcription endpoint through this accessor.
fun WebSocketConstants.getTranslateWss(info: AppAccountInfo): String = with(this) { info.translateWss }
