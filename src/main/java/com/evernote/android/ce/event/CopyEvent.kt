/*
 * Marks a copy action as a CeEvent with no fields, serialized by Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class CopyEvent : CeEvent()
