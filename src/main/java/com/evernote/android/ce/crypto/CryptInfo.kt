/*
 * Moshi-serializable record for one crypt block, holding its metadata along with its cipher text
 * and plain text.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptInfo(
        val id: String,
        val length: String,
        val cipher: String,
        val hint: String,
        val cipherText: String,
        val plainText: String
)
