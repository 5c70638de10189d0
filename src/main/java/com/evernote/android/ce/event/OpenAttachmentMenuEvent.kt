/*
 * Moshi-serialized event describing an attachment by position, MIME type, hash, URL, filename and
 * reference; only state may be null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenAttachmentMenuEvent(
    val pos: Int,
    val mime: String,
    val hash: String,
    val state: String?,
    val url: String,
    val filename: String,
    val reference: String
) : CeEvent()
