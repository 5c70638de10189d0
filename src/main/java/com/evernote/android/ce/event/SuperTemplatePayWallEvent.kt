/*
 * Paywall event naming the offer, service level and source as non-null strings.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperTemplatePayWallEvent(
        val offer: String,
        val serviceLevel: String,
        val from: String
) : CeEvent()
