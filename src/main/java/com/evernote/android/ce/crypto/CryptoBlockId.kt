/*
 * A single required string id, read and written through Moshi.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptoBlockId(
 val id: String
)
