/*
 * Room type converters that store RemoteSource as its int value. An int that matches no constant
 * reads back as LINKED_NOTEBOOK.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.sync.RemoteSource

object RemoteSourceConverter {
    @TypeConverter
    @JvmStatic
    fun intToRemoteSource(value: Int) = RemoteSource.findByValue(value) ?: RemoteSource.LINKED_NOTEBOOK

    @TypeConverter
    @JvmStatic
    fun remoteSourceToInt(remoteSource: RemoteSource) = remoteSource.value
}
