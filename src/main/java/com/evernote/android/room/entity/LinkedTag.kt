/*
 * Room table row and Parcelable value for a tag scoped to a linked notebook or business. The
 * stored column is split into two derived, non-persisted views chosen by the id_type flag.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import kotlinx.android.parcel.Parcelize

/**
 * The same tag guid may appear once per notebook or business id.
 */
@Entity(
    tableName = "linked_tags_table",
    primaryKeys = [
        "guid",
        "linked_notebook_guid"
    ],
    indices = [Index("linked_notebook_guid")]
)
@Parcelize
data class LinkedTag(
    val guid: String,
    @ColumnInfo(name = "parent_guid")
    val parentGuid: String? = null,
    val name: String,
    val usn: Int = 0,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean = false,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookOrBusinessId: String,
    @ColumnInfo(name = "id_type")
    val isTargetBusinessId: Boolean = false
) : Parcelable {

    // The shared column holds either a linked notebook guid or a numeric business id
    @Ignore
    val linkedNotebookGuid = if (isTargetBusinessId) {
        // A business-id row exposes no notebook guid.
        null
    } else linkedNotebookOrBusinessId

    /**
     * Parcelize writes only constructor properties, so both derived values are recomputed when a
     * tag is read back.
     */
    @Ignore
    val businessId = if (isTargetBusinessId) {
        // For example "1234" with the flag set gives 1234; non-numeric text throws
        // NumberFormatException during construction.
        Integer.parseInt(linkedNotebookOrBusinessId)
    } else null
}
