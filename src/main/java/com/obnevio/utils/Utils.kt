/*
 * A Kotlin object whose md5 is also callable from Java as a static method through JvmStatic.
 */
package com.obnevio.utils

import java.security.MessageDigest

object Utils {

    /** The MD5 of the UTF-8 bytes of [text], as 32 lower-case hex digits. */
    @JvmStatic
    fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val builder = StringBuilder(digest.size * 2)
        for (b in digest) {
            // The and 0xff step turns a signed byte such as -1 into 255, printed as ff; %02x pads
            // 10 to 0a.
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
