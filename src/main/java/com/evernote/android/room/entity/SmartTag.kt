/*
 * Maps one row of smart_tags_table to a Room entity; the sticker_id primary key allows at most one
 * row per SmartTagType, stored through SmartTagTypeConverter.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.converter.SmartTagTypeConverter
import com.evernote.android.room.types.tags.SmartTagType
import kotlinx.android.parcel.Parcelize

/**
 * A SmartTag built from a type alone has null guids, and its linked-tag, linked-notebook and
 * business-notebook flags are all false.
 */
@Entity(primaryKeys = ["sticker_id"], tableName = "smart_tags_table")
@TypeConverters(SmartTagTypeConverter::class)
@Parcelize
data class SmartTag(
    @ColumnInfo(name = "sticker_id") val stickerId: SmartTagType,
    @ColumnInfo(name = "tag_guid") val tagGuid: String? = null,
    @ColumnInfo(name = "notebook_guid") val notebookGuid: String? = null,
    @ColumnInfo(name = "tag_linked") val isLinkedTag: Boolean = false,
    @ColumnInfo(name = "notebook_linked") val isLinkedNotebook: Boolean = false,
    @ColumnInfo(name = "notebook_business") val isBusinessNotebook: Boolean = false,
): Parcelable
