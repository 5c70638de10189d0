/*
 * Plain text paired with an optional CryptoBlockId that may be null.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Decrypt(
  val plainText: String,
  val cryptInfo: CryptoBlockId?
)
