/*
 * Holds real-time editor settings; every field has a default, so it can be built without
 * arguments.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class RealTimeConfig(
    val convertToRTE: Boolean = false,
    val enabled: Boolean = true,
    val url: String = "wss://app.service.example/third/rte/ws",
    val yDocLocal: String? = "",
    val yDocRemote: String? = "",
    val version: SnapVersion? = null
)
