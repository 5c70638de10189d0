/*
 * Defines the Room row for a note held in a linked notebook, stored in the linked_notes table and
 * made Parcelable so one instance can travel between Android components. Each property maps to one
 * column, and the fields of the embedded address, geolocation, source and reminder types are
 * flattened into this same table. Type converters turn NoteRestrictions and NoteTitleQuality into
 * storable column values and back. The composite key lets one note guid appear once for each
 * linked notebook, while the indices back lookups by notebook, content class, title order and
 * created or updated time.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import com.evernote.android.room.converter.NoteRestrictionsConverter
import com.evernote.android.room.converter.NoteTitleQualityConverter
import com.evernote.android.room.embedded.Address
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.embedded.NoteReminder
import com.evernote.android.room.embedded.NoteSource
import com.evernote.android.room.types.note.NoteTitleQuality
import com.evernote.edam.type.NoteRestrictions
import kotlinx.android.parcel.Parcelize

/**
 * The key is guid plus linked_notebook_guid, so inserting the same pair twice conflicts, but the
 * same guid under two linked notebooks gives two rows. Several indices lead with is_active, so
 * SQLite can use them for a filter on that column before it orders by the later columns, such as
 * title_num_val and title, or created and updated.
 */
@Entity(
    tableName = "linked_notes",
    primaryKeys = [
        "guid",
        "linked_notebook_guid"
    ],
    indices = [
        Index(
            value = ["linked_notebook_guid"],
            name = "index_linked_notes_notebook_guid"
        ),
        Index(
            value = ["content_class"],
            name = "index_linked_notes_content_class"
        ),
        Index(
            value = [
                "notebook_guid",
                "is_active",
                "string_group",
                "string_group",
                "title_num_val",
                "title"
            ],
            name = "index_linked_notes_title_notebook_guid"
        ),
        Index(
            value = [
                "is_active",
                "string_group",
                "string_group",
                "title_num_val",
                "title"
            ],
            name = "index_linked_notes_title"
        ),
        Index(
            value = [
                "is_active",
                "note_restrictions",
                "created"
            ],
            name = "index_linked_notes_created"
        ),
        Index(
            value = [
                "is_active",
                "note_restrictions",
                "updated"
            ],
            name = "index_linked_notes_updated"
        )
    ]
)
@TypeConverters(NoteRestrictionsConverter::class, NoteTitleQualityConverter::class)
@Parcelize
data class LinkedNote(
    val guid: String,
    @ColumnInfo(name = "notebook_guid")
    val notebookGuid: String,
    val title: String,
    @ColumnInfo(name = "content_length")
    val contentLength: Int = 0,
    @ColumnInfo(name = "content_hash")
    val contentHash: String,
    @ColumnInfo(name = "created")
    val createdTimestamp: Long = 0,
    @ColumnInfo(name = "updated")
    val updatedTimestamp: Long = 0,
    @ColumnInfo(name = "deleted")
    val deletedTimestamp: Long = 0,
    @ColumnInfo(name = "is_active")
    val isActive: Boolean = false,
    val usn: Int = 0,
    @ColumnInfo(name = "cached")
    val isCached: Boolean = false,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean = false,
    @Embedded
    val address: Address? = null,
    @ColumnInfo(name = "subject_date")
    val subjectTimestamp: Long? = null,
    @Embedded
    val geolocation: Geolocation? = null,
    val author: String? = null,
    @Embedded
    val source: NoteSource? = null,
    @Embedded
    val reminder: NoteReminder? = null,
    @ColumnInfo(name = "place_name")
    val placeName: String? = null,
    @ColumnInfo(name = "content_class")
    val contentClass: String? = null,
    @ColumnInfo(name = "note_share_date")
    val noteShareTimestamp: Long? = null,
    @ColumnInfo(name = "note_share_key")
    val noteShareKey: String? = null,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String,
    @ColumnInfo(name = "creator_id")
    val creatorId: Int = 0,
    @ColumnInfo(name = "last_editor_id")
    val lastEditorId: Int = 0,
    @ColumnInfo(name = "conflict_guid")
    val conflictNoteGuid: String? = null,
    @ColumnInfo(name = "state_mask")
    val noteStateMask: Int = 0,
    val titleQuality: NoteTitleQuality = NoteTitleQuality.MANUALLY_SET,
    @ColumnInfo(name = "note_restrictions")
    val noteRestrictions: NoteRestrictions = NoteRestrictions(),
    @ColumnInfo(name = "last_viewed")
    val lastViewedDate: Long = 0,
    @ColumnInfo(name = "string_group")
    val stringGroup: String? = null,
    @ColumnInfo(name = "title_num_val")
    val titleNumVal: String = "0",
    @ColumnInfo(name = "was_moved")
    val wasMoved: Boolean = false
) : Parcelable
