/*
 * A JSON-mapped CeEvent that carries a single mode string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapModeChangedEvent(val mode: String):CeEvent()
