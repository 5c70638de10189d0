/*
 * Event with no fields, read from any JSON object and written as an empty one.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SelectTimeEvent : CeEvent()
