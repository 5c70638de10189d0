/*
 * Stores an OutboundMessageThreadFailType as its integer value and reads it back, with NONE
 * standing in for null on both sides: a null type writes NONE.value, and a null from findByValue
 * reads as NONE, so reads through this converter never return null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType
import kotlin.jvm.JvmStatic

object OutboundMessageThreadFailTypeConverter {
    @JvmStatic
    @TypeConverter
    fun intToOutboundMessageThreadFailType(value: Int?): OutboundMessageThreadFailType =
            OutboundMessageThreadFailType.findByValue(value) ?: OutboundMessageThreadFailType.NONE

    @JvmStatic
    @TypeConverter
    fun outboundMessageThreadFailTypeToInt(failType: OutboundMessageThreadFailType?): Int =
            failType?.value ?: OutboundMessageThreadFailType.NONE.value

}
