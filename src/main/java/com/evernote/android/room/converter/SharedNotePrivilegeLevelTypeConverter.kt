/*
 * Room type converters between SharedNotePrivilegeLevel and its int value, for a nullable column.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.type.SharedNotePrivilegeLevel

object SharedNotePrivilegeLevelTypeConverter {
    @TypeConverter
    @JvmStatic
    fun intToSharedNotePrivilegeLevel(value: Int?): SharedNotePrivilegeLevel? {
        // A null column stays null, and no default is applied, so whatever findByValue returns for
        // an unmatched int is passed back as is.
        return value?.let {
            SharedNotePrivilegeLevel.findByValue(value)
        }
    }

    @TypeConverter
    @JvmStatic
    fun sharedNotePrivilegeLevelToInt(sharedNotePrivilegeLevel: SharedNotePrivilegeLevel?): Int? {
        return sharedNotePrivilegeLevel?.value
    }
}
