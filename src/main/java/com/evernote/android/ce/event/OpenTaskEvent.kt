/*
 * Event identifying a task solely by its non-null guid string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenTaskEvent(
    val guid: String
) : CeEvent()
