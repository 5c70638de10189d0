/*
 * Editor "bookmark" event: a url, a type string and a position.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkEvent(
    val url: String,
    val type: String,
    val pos: Int
) : CeEvent()
