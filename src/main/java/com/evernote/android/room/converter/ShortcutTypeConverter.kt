/*
 * Room type converters that store ShortcutType as its string value. Null writes null, and reads go
 * straight to findByValue with no fallback.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.ShortcutType

object ShortcutTypeConverter {
    @TypeConverter
    @JvmStatic
    fun shortcutTypeToString(shortcutType: ShortcutType?) = shortcutType?.value

    @TypeConverter
    @JvmStatic
    fun stringToShortcutType(value: String?) = ShortcutType.findByValue(value)
}
