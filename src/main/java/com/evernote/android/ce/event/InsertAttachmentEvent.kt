package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Carries no payload; any object, including {}, decodes to a new instance.
 */
@JsonClass(generateAdapter = true)
class InsertAttachmentEvent : CeEvent()
