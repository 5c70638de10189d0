/*
 * Converts a QueryFormat to its integer value and back. Both methods take non-null input, but
 * reading may return null, since findByValue's result is passed through without a default.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.type.QueryFormat
import kotlin.jvm.JvmStatic

object QueryFormatConverter {
    @JvmStatic
    @TypeConverter
    fun intToQueryFormat(value: Int): QueryFormat? = QueryFormat.findByValue(value)

    @JvmStatic
    @TypeConverter
    fun queryFormatToInt(queryFormat: QueryFormat): Int = queryFormat.value
}
