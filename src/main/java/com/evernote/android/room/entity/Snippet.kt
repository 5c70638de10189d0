/*
 * Room entity for snippets_table, keyed by note_guid so each guid has at most one row; @Parcelize
 * makes it Parcelable so it can travel in Bundles and Intents.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * SQL queries must use the ColumnInfo names, such as res_count, not the Kotlin property names.
 */
@Entity(tableName = "snippets_table")
@Parcelize
data class Snippet(
        @ColumnInfo(name = "note_guid") @PrimaryKey val noteGuid: String,
        val usn: Int = 0,
        @ColumnInfo(name = "mime_type") val mimeType: String? = null,
        @ColumnInfo(name = "res_count") val resourceCount: Int = 0,
        @ColumnInfo(name = "has_multiple_mime_types") val hasMultipleMimeTypes: Boolean = false,
        @ColumnInfo(name = "snippet") val content: String? = null,
        @ColumnInfo(name = "res_guid") val resourceGuid: String? = null,
        @ColumnInfo(name = "bit_mask") val bitmask: Int? = 0

) : Parcelable {
    /**
     * Values for the bit_mask column; the constructor default of 0 equals DEFAULT.
     */
    object Bitmask {
        const val DEFAULT: Int = 0
        const val POST_IT: Int = 1
    }
}
