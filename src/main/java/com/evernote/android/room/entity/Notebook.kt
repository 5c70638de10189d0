/*
 * Defines one row of the Room table `notebooks` as an immutable value that can also be passed
 * between Android components as a Parcelable. Room reads and writes each constructor property as a
 * column, and the annotations below supply the table name, the index, the column names and the
 * converters.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.IntSetConverter
import com.evernote.android.room.converter.UriConverter
import kotlinx.android.parcel.Parcelize

/**
 * The composite index lists `name_string_group` first and `name_num_val` second, so queries that
 * filter or sort by those leading columns can use it.
 */
@Entity(
    tableName = "notebooks",
    indices = [
        Index(
            name = "index_notebooks_name",
            value = ["name_string_group", "name_num_val", "name", "name"]
        )
    ]
)
/**
 * Room cannot store `Uri` directly, so `publishedUri` needs a registered converter to map it to
 * and from a stored column value.
 */
@TypeConverters(
    IntSetConverter::class,
    UriConverter::class
)
/**
 * Only `guid` lacks a default, so a notebook can be built from its key alone. The nullable numeric
 * fields default to 0 rather than null, so an omitted value stays distinct from an explicit null.
 */
@Parcelize
data class Notebook(
    @PrimaryKey val guid: String,
    val name: String? = null,
    val usn: Int = 0,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean = false,
    @ColumnInfo(name = "stack")
    val stackName: String? = null,
    @ColumnInfo(name = "offline")
    val isOffline: Boolean = false,
    @ColumnInfo(name = "published")
    val isPublished: Boolean = false,
    @ColumnInfo(name = "published_uri")
    val publishedUri: Uri? = null,
    @ColumnInfo(name = "published_description")
    val publishedDescription: String? = null,
    @ColumnInfo(name = "shared_notebook_ids")
    val sharedNotebookIds: String? = null,
    @ColumnInfo(name = "note_count")
    val noteCount: Int = 0,
    @ColumnInfo(name = "nb_order")
    val order: Int = 0,
    @ColumnInfo(name = "deleted")
    val isDeleted: Boolean = false,
    @ColumnInfo(name = "size")
    val size: Int = 0,
    @ColumnInfo(name = "downloaded")
    val isDownloaded: Boolean = false,
    @ColumnInfo(name = "name_string_group")
    val nameStringGroup: String? = null,
    @ColumnInfo(name = "name_num_val")
    val nameNumVal: Int? = 0,
    @ColumnInfo(name = "stack_string_group")
    val stackStringGroup: String? = null,
    @ColumnInfo(name = "stack_num_val")
    val stackNumVal: Int? = 0,
    @ColumnInfo(name = "service_created")
    val serviceCreatedTimestamp: Long? = 0,
    @ColumnInfo(name = "service_updated")
    val serviceUpdatedTimestamp: Long? = 0
) : Parcelable
