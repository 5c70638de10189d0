/*
 * Event holding one resource hash string, converted to JSON by a Moshi adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FetchResourceStateEvent(val hash: String): CeEvent()
