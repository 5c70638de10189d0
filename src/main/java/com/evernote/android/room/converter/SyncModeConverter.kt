/*
 * Room type converters that store SyncMode as its int value. An int with no matching mode reads
 * back as NONE.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.sync.SyncMode

object SyncModeConverter {
    @TypeConverter
    @JvmStatic
    fun intToSyncMode(value: Int) = SyncMode.findByValue(value) ?: SyncMode.NONE

    @TypeConverter
    @JvmStatic
    fun syncModeToInt(syncMode: SyncMode) = syncMode.value
}
