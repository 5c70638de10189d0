/*
 * Maps a nullable RecipientType to a nullable integer and back; a null integer returns null
 * without calling findByValue, and a null type writes null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.membership.RecipientType
import kotlin.jvm.JvmStatic

object RecipientTypeConverter {
    @JvmStatic
    @TypeConverter
    fun intToRecipientType(value: Int?): RecipientType? = value?.let { RecipientType.findByValue(it) }

    @JvmStatic
    @TypeConverter
    fun recipientTypeToInt(recipientType: RecipientType?): Int? = recipientType?.value

}
