/*
 * JSON-serializable event that identifies a resource by its hash.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadResourceEvent(
  val hash: String
) : CeEvent()
