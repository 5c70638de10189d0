/*
 * Picks the Bitmap compression format from a file's extension and rejects any other extension.
 */
@file:JvmName("FileKt")

package ext.java.io

import android.graphics.Bitmap
import java.io.File

/**
 * The extension is lowercased first, so "a.JPG" maps to JPEG; any extension not listed throws
 * IllegalArgumentException.
 */
val File.bitmapCompressFormat: Bitmap.CompressFormat
    get() = when (val format = extension.lowercase()) {
        "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
        "png" -> Bitmap.CompressFormat.PNG
        "webp" -> Bitmap.CompressFormat.WEBP
        else -> throw IllegalArgumentException("Unsupported compress format for \"$format\"")
    }
