/*
 * Carries an integer code and a version string as a CeEvent that Moshi serializes.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class ConvertRteFinishedEvent(val code: Int, val version: String) : CeEvent()
