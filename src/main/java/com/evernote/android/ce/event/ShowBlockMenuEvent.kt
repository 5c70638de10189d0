/*
 * Event carrying a block type and an integer position, serialized through a Moshi-generated
 * adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ShowBlockMenuEvent(
    val blockType: String,
    val pos: Int
) : CeEvent()
