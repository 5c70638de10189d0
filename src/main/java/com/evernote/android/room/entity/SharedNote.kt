/*
 * Stores one row per note and recipient in shared_notes. The key is the pair of note_guid and
 * recipient_identity, so a note shared with the same recipient twice resolves to one key. The
 * recipient_identity index supports lookups by recipient. Parcelize makes instances Parcelable.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import com.evernote.android.room.converter.SharedNotePrivilegeLevelTypeConverter
import com.evernote.edam.type.SharedNotePrivilegeLevel
import kotlinx.android.parcel.Parcelize

/**
 * Entity representing a shared note.
 */
@Entity(
        tableName = "shared_notes",
        primaryKeys = ["note_guid", "recipient_identity"],
        indices = [Index(
                "recipient_identity", name = "index_shared_notes_recipient_identity_id"
        )]
)
/**
 * Room cannot store the privilege enum directly, so this converter maps it to a column value. Rows
 * built without a privilege default to READ_NOTE.
 */
@TypeConverters(SharedNotePrivilegeLevelTypeConverter::class)
@Parcelize
data class SharedNote(

        @ColumnInfo(name = "note_guid")
        val noteGuid: String,

        @ColumnInfo(name = "user_id")
        val sharerUserId: Int,

        @ColumnInfo(name = "recipient_identity")
        val recipientIdentityId: Int,

        val privilege: SharedNotePrivilegeLevel = SharedNotePrivilegeLevel.READ_NOTE
) : Parcelable
