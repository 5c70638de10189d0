/*
 * Moshi-serializable event pairing a position with a boolean statistic state.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmartTableActiveEvent(
    val pos: Int,
    val statisticState: Boolean,
) : CeEvent()
