/*
 * Event with a single special flag, serialized through a Moshi-generated adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperNoteEvent(
        val special: Boolean
) : CeEvent()
