/*
 * Carries a module name, an emptiness flag and a version as a CeEvent that Moshi serializes.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentChangedCeEvent(
        val module: String,
        val isEmpty: Boolean,
        val version: String
) : CeEvent()
