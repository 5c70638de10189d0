package com.evernote.android.room.entity

import android.os.Parcelable
import android.provider.BaseColumns
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Entity representing a search history row.
 */
@Entity(tableName = "search_history")
@Parcelize
data class SearchHistory(

        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = BaseColumns._ID)
        val id: Int,

        val query: String,

        @ColumnInfo(name = "updated")
        val updatedDate: Long? = null,

        @ColumnInfo(name = "is_business")
        val isBusiness: Boolean? = false
) : Parcelable
