/*
 * Moshi-serializable event that pairs a correlation id with an action's submit result.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionNotificationResponse(
    val correlationId: String,
    val result: ActionSubmitResult
) : CeEvent()
