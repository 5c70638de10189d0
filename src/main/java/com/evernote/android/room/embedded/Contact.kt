/*
 * Parcelable contact value that Room can embed, with explicit column names for id, type, photo URL
 * and photo timestamp, and every field nullable.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.evernote.android.room.converter.ContactTypeConverter
import com.evernote.android.room.converter.UriConverter
import com.evernote.edam.type.ContactType
import kotlinx.android.parcel.Parcelize

/**
 * These converters let Room store the ContactType and Uri fields, which are not plain column
 * types.
 */
@TypeConverters(
    ContactTypeConverter::class,
    UriConverter::class
)
@Parcelize
data class Contact(

    @ColumnInfo(name = "contact_id")
    val id: String?,

    val name: String? = null,

    @ColumnInfo(name = "contact_type")
    val type: ContactType? = null,

    @ColumnInfo(name = "photo_url")
    val photoUrl: Uri? = null,

    @ColumnInfo(name = "photo_last_updated")
    val photoLastUpdatedTimestamp: Long? = null

) : Parcelable {

    @Ignore
    constructor() : this(null, null, null, null, null)
}
