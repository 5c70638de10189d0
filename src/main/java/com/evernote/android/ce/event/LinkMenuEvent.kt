/*
 * A CeEvent carrying one href string, mapped to JSON via Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkMenuEvent(val href: String) : CeEvent()
