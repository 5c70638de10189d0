/*
 * Maps one row of the shortcuts table to an immutable Room entity; ShortcutTypeConverter lets Room
 * store the type field, and Parcelize generates the Parcelable code.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.ShortcutTypeConverter
import com.evernote.android.room.types.ShortcutType
import kotlinx.android.parcel.Parcelize

/**
 * With autoGenerate on, inserting a row with id 0 lets Room assign a new row id.
 */
@Entity(tableName = "shortcuts")
@TypeConverters(ShortcutTypeConverter::class)
@Parcelize
data class Shortcut(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val identifier: String? = null,
    @ColumnInfo(name = "shortcut_order") val order: Int,
    @ColumnInfo(name = "shortcut_type") val type: ShortcutType,
    @ColumnInfo(name = "notebook_guid") val notebookGuid: String? = null
): Parcelable
