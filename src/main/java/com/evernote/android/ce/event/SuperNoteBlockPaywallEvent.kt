/*
 * Event carrying a code string, serialized by a Moshi-generated adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SuperNoteBlockPaywallEvent(val code: String) : CeEvent()
