/*
 * Room type converters between SmartTagType and its int value. Reads use findByValue with no
 * fallback, and a null tag is written as -1.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.tags.SmartTagType

object SmartTagTypeConverter {
    @TypeConverter
    @JvmStatic
    fun intToSmartTagType(value: Int) = SmartTagType.findByValue(value)

    @TypeConverter
    @JvmStatic
    fun smartTagTypeToInt(smartTag: SmartTagType?): Int? = smartTag?.value ?: -1
}
