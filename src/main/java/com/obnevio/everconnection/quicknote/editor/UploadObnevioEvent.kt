/*
 * Empty Moshi-serializable LightNoteEvent subclass, kept by the Keep annotation against removal.
 */
package com.obnevio.everconnection.quicknote.editor

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class UploadObnevioEvent: LightNoteEvent() {
}
