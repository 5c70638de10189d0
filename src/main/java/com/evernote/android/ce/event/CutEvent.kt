/*
 * Event with no fields, whose JSON form is an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CutEvent : CeEvent()
