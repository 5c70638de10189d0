/*
 * Room entity for error_log_table that records an operation, a time and an optional message.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Because id is autoGenerate, inserting with id 0 lets Room assign the next row id.
 */
@Entity(tableName = "error_log_table")
@Parcelize
data class ErrorLog(
        @PrimaryKey(autoGenerate = true) val id: Int,
        val operation: String,
        @ColumnInfo(name = "err_time") val timestamp: Long,
        val message: String? = null
) : Parcelable
