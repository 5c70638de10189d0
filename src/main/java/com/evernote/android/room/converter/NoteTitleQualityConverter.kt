package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.note.NoteTitleQuality
import kotlin.jvm.JvmStatic

object NoteTitleQualityConverter {
    /**
     * Unknown stored values read back as NOT_SET, so the number is replaced on the next write.
     */
    @JvmStatic
    @TypeConverter
    fun intToNoteTitleQuality(value: Int): NoteTitleQuality =
            NoteTitleQuality.findByValue(value) ?: NoteTitleQuality.NOT_SET

    @JvmStatic
    @TypeConverter
    fun noteTitleQualityToInt(noteTitleQuality: NoteTitleQuality): Int = noteTitleQuality.value
}
