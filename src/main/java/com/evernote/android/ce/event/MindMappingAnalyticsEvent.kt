/*
 * Moshi-serializable event carrying three required strings: category, action and label.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMappingAnalyticsEvent(
    val category: String,
    val action: String,
    val label: String
) : CeEvent()
