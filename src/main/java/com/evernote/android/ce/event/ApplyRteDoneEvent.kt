/*
 * Holds the fields of the "applyrtedone" editor event; each is null when its key is missing from
 * the JSON.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ApplyRteDoneEvent(
    val applyRteSuccess: Boolean?,
    val message: String?,
    val yDocLocal: String?,
    val yDocRemote: String?
) : CeEvent()
