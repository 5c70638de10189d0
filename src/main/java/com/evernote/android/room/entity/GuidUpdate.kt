/*
 * Defines a Room table row that pairs an old guid with a new guid and a usn; Parcelize lets the
 * row be passed in a Parcel.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "guid_updates")
@Parcelize
data class GuidUpdate(@ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) val id: Int,
                      val usn: Int = 0,
                      @ColumnInfo(name = "new_guid") val newGuid: String = "",
                      @ColumnInfo(name = "old_guid") val oldGuid: String = ""
                      ): Parcelable {
}
