/*
 * Event naming a link by type and URL, with an optional title; url is mutable.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class OpenNodeLinkEvent(
    val type: String,
    val title: String?,
    var url: String
) : CeEvent()
