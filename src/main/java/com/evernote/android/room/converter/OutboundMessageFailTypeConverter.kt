/*
 * Stores an OutboundMessageFailType as its integer value and reads it back, with NONE standing in
 * for null on both sides: a null type writes NONE.value, and a null from findByValue reads as
 * NONE.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.messaging.OutboundMessageFailType
import kotlin.jvm.JvmStatic

object OutboundMessageFailTypeConverter {

    @JvmStatic
    @TypeConverter
    fun intToOutboundMessageFailType(value: Int?): OutboundMessageFailType =
            OutboundMessageFailType.findByValue(value) ?: OutboundMessageFailType.NONE

    @JvmStatic
    @TypeConverter
    fun outboundMessageFailTypeToInt(failType: OutboundMessageFailType?): Int =
            failType?.value ?: OutboundMessageFailType.NONE.value

}
