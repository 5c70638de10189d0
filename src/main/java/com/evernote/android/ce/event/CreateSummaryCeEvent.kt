/*
 * Carries a summary text as a CeEvent that Moshi serializes.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CreateSummaryCeEvent(
        val summary: String
) : CeEvent()
