/*
 * Moshi JSON wrapper that holds one Decrypt payload under the key decrypt.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CeCrypt(
        val decrypt: Decrypt
)
