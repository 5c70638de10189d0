/*
 * Carries a hash, url, reference and integer count as a JSON-mapped CeEvent.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetAudioWaveDataEvent(val hash: String, val url: String, val reference: String, val count: Int) : CeEvent()
