/*
 * Moshi-serializable event with required content and optional version, title and source strings.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplyPersonalTemplateEvent(
    val version: String?,
    val title: String?,
    val content: String,
    val source: String?
) : CeEvent()
