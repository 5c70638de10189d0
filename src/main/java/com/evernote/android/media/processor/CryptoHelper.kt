/*
 * Computes MD5 digests and renders bytes as lower-case hex text.
 */
package com.evernote.android.media.processor

import java.security.MessageDigest

object CryptoHelper {

    /** MD5 digest of [data], 16 bytes. */
    @JvmStatic
    fun md5(data: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(data)
}

/** Lower-case hex form of [bytes], two digits per byte. */
fun toHexString(bytes: ByteArray): String {
    val result = StringBuilder(bytes.size * 2)
    for (b in bytes) {
        // Masking with 0xFF drops sign extension: the byte -1 becomes 255, whose high and low
        // nibbles are both 15, giving "ff".
        val value = b.toInt() and 0xFF
        result.append(HEX_DIGITS[value ushr 4]).append(HEX_DIGITS[value and 0x0F])
    }
    return result.toString()
}

private const val HEX_DIGITS = "0123456789abcdef"
