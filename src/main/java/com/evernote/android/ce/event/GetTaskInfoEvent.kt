/*
 * A CeEvent that Moshi maps to and from JSON, holding one guid string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetTaskInfoEvent(val guid: String) : CeEvent()
