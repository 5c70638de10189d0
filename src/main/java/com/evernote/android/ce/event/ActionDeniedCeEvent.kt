/*
 * An event holding a read-only flag and a version string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ActionDeniedCeEvent(
  public val readOnly: Boolean,
  public val version: String,
) : CeEvent()
