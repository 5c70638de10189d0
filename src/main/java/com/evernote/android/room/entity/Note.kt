/*
 * Maps one row of the Room table "notes" to an immutable Kotlin value that can also be passed
 * between Android components as a Parcelable. Address, geolocation, source and reminder are
 * @Embedded, so their fields become columns of this same table. When one of them is null, Room
 * writes null to all of its columns. When all of its columns read back as null, Room yields null
 * again. Properties without @ColumnInfo, such as title, usn, author, size and titleQuality, use
 * the property name as the column name.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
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

@Parcelize
@Entity(
		tableName = "notes",
		indices = [
			Index(value = ["notebook_guid"], name = "index_notes_notebook_guid"),
			Index(value = ["size"], name = "index_notes_size"),
			Index(value = ["content_class"], name = "index_notes_content_class"),

			Index(value = ["is_active", "note_restrictions", "created"], name = "index_notes_created"),
			Index(value = ["is_active", "note_restrictions", "updated"], name = "index_notes_updated"),
			Index(value = ["notebook_guid", "is_active", "note_restrictions", "string_group", "string_group", "title_num_val", "title"],
					name = "index_notes_title")
		]
)
/**
 * Converters declared on the class apply to every field of this entity. Room has no built-in
 * column type for NoteRestrictions or NoteTitleQuality, so these converters turn them into
 * storable values and back.
 */
@TypeConverters(NoteRestrictionsConverter::class, NoteTitleQualityConverter::class)
data class Note constructor(
		@PrimaryKey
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
		@ColumnInfo(name = "note_share_date")
		val noteShareTimestamp: Long? = null,
		@ColumnInfo(name = "note_share_key")
		val noteShareKey: String? = null,
		@Embedded
		val reminder: NoteReminder? = null,
		@ColumnInfo(name = "place_name")
		val placeName: String? = null,
		@ColumnInfo(name = "content_class")
		val contentClass: String? = null,
		@ColumnInfo(name = "conflict_guid")
		val conflictNoteGuid: String? = null,
		@ColumnInfo(name = "last_editor_id")
		val lastEditorId: Int = 0,
		@ColumnInfo(name = "state_mask")
		val noteStateMask: Int = 0,
		val titleQuality: NoteTitleQuality = NoteTitleQuality.MANUALLY_SET,
		@ColumnInfo(name = "note_restrictions")
		val noteRestrictions: NoteRestrictions = NoteRestrictions(),
		@ColumnInfo(name = "last_viewed")
		val lastViewedDate: Long = 0,
		val size: Long = 0,
		@ColumnInfo(name = "size_delta")
		val sizeDelta: Long = 0,
		@ColumnInfo(name = "string_group")
		val stringGroup: String? = null,
		@ColumnInfo(name = "title_num_val")
		val titleNumVal: String = "0",
		@ColumnInfo(name = "unjoined_nb_shard")
		val unjoinedNotebookShard: String? = null
) : Parcelable
