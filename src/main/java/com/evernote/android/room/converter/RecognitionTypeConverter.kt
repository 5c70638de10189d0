/*
 * Room type converters that store RecognitionType as its int value. An int that matches no
 * constant reads back as NONE rather than null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.note.RecognitionType

object RecognitionTypeConverter {
    @TypeConverter
    @JvmStatic
    fun intToRecognitionType(value: Int) = RecognitionType.findByValue(value) ?: RecognitionType.NONE

    @TypeConverter
    @JvmStatic
    fun recognitionTypeToInt(recognitionType: RecognitionType) = recognitionType.value
}
