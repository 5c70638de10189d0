/*
 * Converts between Bitmap and JPEG bytes at quality 80, so transparency is lost. Decoding an empty
 * array returns null without calling BitmapFactory.
 */
package com.obnevio.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

object BitmapUtils {

    fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        return baos.toByteArray()
    }

    fun bytesToBimap(bytes: ByteArray): Bitmap? {
        return if (bytes.isNotEmpty()) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else null
    }
}
