/*
 * Stores an OutboundThreadContactFailType as its integer value and reads it back, with NONE
 * standing in for null on both sides: a null type writes NONE.value, and a null from findByValue
 * reads as NONE, so reads through this converter never return null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.messaging.OutboundThreadContactFailType
import kotlin.jvm.JvmStatic

object OutboundThreadContactFailTypeConverter {

    @JvmStatic
    @TypeConverter
    fun intToOutboundThreadContactFailType(value: Int?): OutboundThreadContactFailType =
            OutboundThreadContactFailType.findByValue(value) ?: OutboundThreadContactFailType.NONE

    @JvmStatic
    @TypeConverter
    fun outboundThreadContactFailTypeToInt(failType: OutboundThreadContactFailType?): Int =
            failType?.value ?: OutboundThreadContactFailType.NONE.value

}
