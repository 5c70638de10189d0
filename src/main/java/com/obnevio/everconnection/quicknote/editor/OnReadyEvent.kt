/*
 * Field-less Moshi-serializable event, kept by the Keep annotation against shrinking.
 */
package com.obnevio.everconnection.quicknote.editor

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OnReadyEvent: LightNoteEvent()
