/*
 * Carries a module name and a version as a CeEvent that Moshi serializes.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ContentLoadedCeEvent(
        val module: String,
        val version: String
) : CeEvent()
