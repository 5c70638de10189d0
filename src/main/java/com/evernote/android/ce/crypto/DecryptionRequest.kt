/*
 * Cipher text, cipher, hint and id strings, each required and non-null.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DecryptionRequest(
  val cipherText: String,
  val cipher: String,
  val hint: String,
  val id: String
)
