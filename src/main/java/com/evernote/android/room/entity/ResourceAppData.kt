/*
 * Room row storing an optional string value under a guid and key pair that forms its primary key.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.Entity
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(
    tableName = "resource_app_data",
    primaryKeys = ["guid", "key"]
)
data class ResourceAppData(
        val guid: String,
        val key: String,
        val value: String? = null
) : Parcelable
