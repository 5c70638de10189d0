package com.evernote.android.ce.event

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Timeout is read from JSON "timeout" in seconds: 2.5 gives timeoutInMs 2500, and fractions below
 * one millisecond are dropped by toLong.
 */
@JsonClass(generateAdapter = true)
data class ActionNotificationRequest(
    val correlationId: String,
    val type: String,
    val messageText: String,
    val actionText: String? = null,
    @Json(name = "timeout") internal val timeoutInSeconds: Float = -1f
) : CeEvent() {
    // a negative timeout (-1 when not set) is kept as is instead of being converted to milliseconds
    val timeoutInMs: Long = (if (timeoutInSeconds < 0f) timeoutInSeconds else timeoutInSeconds * 1000L).toLong()
}
