/*
 * Empty marker event with a generated Moshi adapter, shielded from shrinking.
 */
package com.obnevio.everconnection.quicknote.editor

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class SelectLocationEvent: LightNoteEvent()
