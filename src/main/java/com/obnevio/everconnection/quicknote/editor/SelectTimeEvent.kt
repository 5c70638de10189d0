/*
 * Moshi-adapted LightNoteEvent subclass with no fields, annotated with Keep.
 */
package com.obnevio.everconnection.quicknote.editor

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class SelectTimeEvent: LightNoteEvent()
