/*
 * Event data that holds a nullable title and a business-note flag.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTemplateCeEvent(
        val title: String?,
        val isBusinessNote:Boolean
) : CeEvent()
