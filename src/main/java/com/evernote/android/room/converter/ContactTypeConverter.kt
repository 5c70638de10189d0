/*
 * Maps a ContactType to its integer value for Room storage and back, falling back to EVERNOTE
 * whenever findByValue returns null for a stored integer.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.type.ContactType
import kotlin.jvm.JvmStatic

object ContactTypeConverter {
    @JvmStatic
    @TypeConverter
    fun contactTypeToInt(contactType: ContactType): Int {
        return contactType.value
    }

    @JvmStatic
    @TypeConverter
    fun intToContactType(value: Int): ContactType {
        return ContactType.findByValue(value) ?: ContactType.EVERNOTE
    }
}
