/*
 * Room entity mapping a start character, the primary key so each appears once, to a nullable group
 * character; @Parcelize makes it Parcelable.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "string_grouping_lookup")
@Parcelize
data class StringGroupingLookup(
        @ColumnInfo(name = "start_char") @PrimaryKey val startCharacter: String,
        @ColumnInfo(name = "group_char") val groupCharacter: String?
) : Parcelable
