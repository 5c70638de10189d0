/*
 * Maps one row of the shortcuts_log table to a Room entity, using ShortcutTypeConverter for the
 * type column and Parcelize for Parcelable support.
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
 * Inserting with id 0 makes Room generate the key; didCauseLocalModification is kept in
 * caused_local_modification, which Room stores as an integer 0 or 1.
 */
@Entity(tableName = "shortcuts_log")
@TypeConverters(ShortcutTypeConverter::class)
@Parcelize
data class ShortcutLog(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "shortcut_type") val type: ShortcutType,
    val identifier: String? = null,
    @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String? = null,
    @ColumnInfo(name = "caused_local_modification") val didCauseLocalModification: Boolean = false
): Parcelable
