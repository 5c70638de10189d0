/*
 * Turns a JSON string into a CeOpenLink using the injected Moshi instance.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton

/**
 * CeOpenLink Parser
 */
@Singleton
class CeOpenLinkParser @Inject constructor(
    private val moshi: Moshi
) {
  /**
   * Parse data to CeOpenLink
   */
  fun parse(data: String): CeOpenLink? {
    // Missing or null required keys throw rather than return null.
    return moshi.adapter(CeOpenLink::class.java).fromJson(data)
  }
}
