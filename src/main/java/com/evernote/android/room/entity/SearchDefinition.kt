/*
 * Room row describing a search by grammar and optional words; its type column is stored through a
 * converter.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.SearchDefinitionTypeConverter
import com.evernote.android.room.types.search.SearchDefinitionType
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "search_definitions")
@TypeConverters(SearchDefinitionTypeConverter::class)
@Parcelize
data class SearchDefinition(
        @ColumnInfo(name = "_id")
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val grammar: String,
        val words: String?,
        val type: SearchDefinitionType = SearchDefinitionType.SEARCH,
        @ColumnInfo(name = "linked_notebook_guid")
        val linkedNotebookGuid: String?,
        val usn: Int,
        @ColumnInfo(name = "is_business")
        val isBusiness: Boolean = false
) : Parcelable
