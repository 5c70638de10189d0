/*
 * Maps a nullable MessageThreadChangeType to a nullable integer column and back, so null passes
 * through in both directions.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.messagestore.MessageThreadChangeType
import kotlin.jvm.JvmStatic

object MessageThreadChangeTypeConverter {

    @JvmStatic
    @TypeConverter
    fun intToMessageThreadChangeType(dbValue: Int?): MessageThreadChangeType? {
        // A null column value returns null without calling findByValue; otherwise the lookup's
        // result, possibly null, is returned as is.
        return dbValue?.let {MessageThreadChangeType.findByValue(dbValue) }
    }

    @JvmStatic
    @TypeConverter
    fun messageThreadChangeTypeToInt(messageThreadChangeType: MessageThreadChangeType?): Int? =
            messageThreadChangeType?.value

}
