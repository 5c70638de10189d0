/*
 * Room type converters that store a Uri as its string form, trimming whitespace both before
 * parsing and after formatting.
 */
package com.evernote.android.room.converter

import android.net.Uri
import androidx.room.TypeConverter

object UriConverter {
    @TypeConverter
    @JvmStatic
    fun stringToUri(string: String): Uri = Uri.parse(string.trim())

    @TypeConverter
    @JvmStatic
    fun uriToString(uri: Uri): String = uri.toString().trim()
}
