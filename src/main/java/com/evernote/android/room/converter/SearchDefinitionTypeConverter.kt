/*
 * Room type converters between SearchDefinitionType and its int value. Ints that match no constant
 * fall back to SEARCH, so reads never return null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.search.SearchDefinitionType

object SearchDefinitionTypeConverter {
    @TypeConverter
    @JvmStatic
    fun intToSearchDefinitionType(value: Int) = SearchDefinitionType.findByValue(value)
        ?: SearchDefinitionType.SEARCH

    @TypeConverter
    @JvmStatic
    fun searchDefinitionTypeToInt(searchDefinitionType: SearchDefinitionType): Int = searchDefinitionType.value
}
