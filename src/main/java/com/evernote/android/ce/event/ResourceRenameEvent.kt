/*
 * Event carrying a resource's hash, url and new name, with a Moshi-generated adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResourceRenameEvent(
    val hash: String, val url: String, val newname: String
) : CeEvent()
