/*
 * Persists a File as its path string and rebuilds it with the File(String) constructor; a null on
 * either side stays null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import java.io.File
import kotlin.jvm.JvmStatic

object FileConverter {
    @JvmStatic
    @TypeConverter
    fun fileToString(file: File?): String? {
        return file?.path
    }

    @JvmStatic
    @TypeConverter
    fun stringToFile(string: String?): File? {
        return string?.let(::File)
    }
}
