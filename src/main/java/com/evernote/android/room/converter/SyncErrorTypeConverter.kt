/*
 * Room type converters between SyncErrorType and its int value. Unlike the sibling converters,
 * reads apply no fallback and return whatever findByValue gives.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.sync.SyncErrorType

object SyncErrorTypeConverter {
    @TypeConverter
    @JvmStatic
    fun intToSyncErrorType(value: Int) = SyncErrorType.findByValue(value)

    @TypeConverter
    @JvmStatic
    fun syncErrorTypeToInt(syncErrorType: SyncErrorType) = syncErrorType.value
}
