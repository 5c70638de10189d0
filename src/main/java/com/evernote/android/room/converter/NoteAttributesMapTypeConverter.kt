/*
 * Stores a NoteAttributesMapType as its string value and back; a null type writes null, and
 * reading hands the raw, possibly null, string straight to findByValue and returns whatever it
 * yields.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.note.NoteAttributesMapType
import kotlin.jvm.JvmStatic

object NoteAttributesMapTypeConverter {

    @JvmStatic
    @TypeConverter
    fun noteAttributesMapTypeToString(noteAttributesMapType: NoteAttributesMapType?): String? =
            noteAttributesMapType?.value

    @JvmStatic
    @TypeConverter
    fun stringTonoteAttributesMapType(value: String?): NoteAttributesMapType? =
            NoteAttributesMapType.findByValue(value)

}
