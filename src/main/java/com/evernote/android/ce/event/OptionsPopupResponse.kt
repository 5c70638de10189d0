/*
 * Event holding a correlationId and a result string that defaults to "cancelled" when not
 * supplied.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionsPopupResponse(
    val correlationId: String,
    val result: String = "cancelled"
) : CeEvent()
