package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.QueryFormatConverter
import com.evernote.android.room.embedded.SavedSearchScope
import com.evernote.edam.type.QueryFormat
import kotlinx.android.parcel.Parcelize

/**
 * Saved search entity holds search that allows to retrieve search result
 */
@Parcelize
@Entity(tableName = "saved_searches")
@TypeConverters(QueryFormatConverter::class)
data class SavedSearch(
        @PrimaryKey
        val guid: String,
        val name: String,
        val query: String,
        val format: QueryFormat,
        val usn: Int = 0,
        @ColumnInfo(name = "dirty")
        val isDirty: Boolean = false,
        @Embedded
        val scope: SavedSearchScope = SavedSearchScope()
) : Parcelable
