/*
 * Event with no fields, serialized through a Moshi adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class StartRecordAudioEvent : CeEvent()
