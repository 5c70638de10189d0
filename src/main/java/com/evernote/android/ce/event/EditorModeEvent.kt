/*
 * Event holding one mode string, converted to JSON by a Moshi adapter class.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditorModeEvent(val mode: String): CeEvent()
