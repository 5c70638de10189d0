/*
 * Carries a title, a Long timestamp and a guid as a CeEvent that Moshi serializes.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CreateTaskSuccessEvent(
        val title: String,
        val timeStamp: Long,
        val guid: String
) : CeEvent()
