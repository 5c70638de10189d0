/*
 * Event with no properties, so its type alone carries the information.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OpenSuperTemplateEvent : CeEvent()
