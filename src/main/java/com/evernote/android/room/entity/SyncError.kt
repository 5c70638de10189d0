/*
 * Describes one Room table row for an item whose sync failed, recording the error type, attempt
 * count and hashes. The type is stored through SyncErrorTypeConverter, and Parcelize lets a row be
 * passed between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.converter.SyncErrorTypeConverter
import com.evernote.android.room.types.sync.SyncErrorType
import kotlinx.android.parcel.Parcelize

/**
 * Each row is keyed by guid together with linked_notebook_guid, so one guid can have one row per
 * linked notebook guid. If time is omitted, it takes the clock when the object is built, not when
 * it is inserted.
 */
@Entity(tableName = "sync_errors", primaryKeys = ["guid", "linked_notebook_guid"])
@TypeConverters(value = [SyncErrorTypeConverter::class])
@Parcelize
data class SyncError(
    val guid: String,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String,
    val type: SyncErrorType,
    @ColumnInfo(name = "date")
    val lastSyncAttemptTimestamp: Long,
    @ColumnInfo(name = "count")
    val attemptsCount: Int = 0,
    val error: String? = null,
    val usn: Int?,
    @ColumnInfo(name = "time")
    val updatedAtTimestamp: Long? = System.currentTimeMillis(),
    @ColumnInfo(name = "content_hash")
    val contentHash: String? = null,
    @ColumnInfo(name = "title_hash")
    val titleHash: String? = null,
    @ColumnInfo(name = "recoverable_err")
    val isErrorRecoverable: Boolean = false
    ) : Parcelable
