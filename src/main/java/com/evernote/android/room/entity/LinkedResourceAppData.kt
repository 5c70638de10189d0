/*
 * Room table row and Parcelable value holding one key/value entry for a resource in a linked
 * notebook; guid, key and notebook guid together form the row's identity.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import kotlinx.android.parcel.Parcelize

@Entity(primaryKeys = [
    "guid",
    "key",
    "linked_notebook_guid"
], tableName = "linked_resource_app_data")
@Parcelize
data class LinkedResourceAppData(
    val guid: String,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String,
    val key: String,
    val value: String? = null
) : Parcelable
