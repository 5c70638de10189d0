package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * No payload, so equality is identity rather than field-based.
 */
@JsonClass(generateAdapter = true)
class InsertVideoEvent : CeEvent()
