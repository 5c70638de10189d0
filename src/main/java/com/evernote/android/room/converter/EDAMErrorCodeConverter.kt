/*
 * Stores an EDAMErrorCode as its integer value for Room and reads it back, substituting UNKNOWN
 * whenever findByValue returns null for the stored integer.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.error.EDAMErrorCode
import kotlin.jvm.JvmStatic

object EDAMErrorCodeConverter {
    @JvmStatic
    @TypeConverter
    fun errorCodeToInt(errorCode: EDAMErrorCode): Int = errorCode.value

    @JvmStatic
    @TypeConverter
    fun intToErrorCode(value: Int): EDAMErrorCode =
        EDAMErrorCode.findByValue(value) ?: EDAMErrorCode.UNKNOWN
}
