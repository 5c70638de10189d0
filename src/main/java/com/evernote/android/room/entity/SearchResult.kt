package com.evernote.android.room.entity

import android.os.Parcelable
import android.provider.BaseColumns
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Entity representing a search result row.
 */
@Entity(tableName = "search_results")
@Parcelize
data class SearchResult(

        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = BaseColumns._ID)
        val id: Int,

        @ColumnInfo(name = "search_def_id")
        val searchDefinitionId: Int,

        val guid: String
) : Parcelable
