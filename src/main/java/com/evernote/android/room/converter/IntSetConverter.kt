/*
 * Stores a set of integers as one comma-separated string and parses that string back into a set.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import kotlin.jvm.JvmStatic

object IntSetConverter {
    @JvmStatic
    @TypeConverter
    fun setToString(set: Set<Int>): String =
        set.joinToString(",")

    @JvmStatic
    @TypeConverter
    fun stringToSet(string: String): Set<Int> =
        string.split(",").filter(String::isNotBlank).map { it.trim().toInt() }.toSet()

}
