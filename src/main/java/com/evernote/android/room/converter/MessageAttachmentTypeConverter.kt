/*
 * Converts a MessageAttachmentType to its integer value and back for Room. Reading returns
 * whatever findByValue gives, possibly null, with no default, while writing needs a non-null type.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.messagestore.MessageAttachmentType
import kotlin.jvm.JvmStatic

object MessageAttachmentTypeConverter {

    @JvmStatic
    @TypeConverter
    fun intToMessageAttachmentType(value: Int): MessageAttachmentType? =
            MessageAttachmentType.findByValue(value)

    @JvmStatic
    @TypeConverter
    fun messageAttachmentTypeToInt(messageAttachmentType: MessageAttachmentType): Int = messageAttachmentType.value

}
