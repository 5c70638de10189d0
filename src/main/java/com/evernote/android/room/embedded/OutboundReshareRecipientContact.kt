/*
 * Holds a reshare recipient's contact as nullable Room columns. The name column keeps its property
 * name, and the type and photo URL are stored through the listed converters; the contact can also
 * be passed as a Parcelable.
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

@Parcelize
@TypeConverters(ContactTypeConverter::class, UriConverter::class)
data class OutboundReshareRecipientContact(
    @ColumnInfo(name = "contact_id")
    val id: String?,
    val name: String? = null,
    @ColumnInfo(name = "contact_type")
    val type: ContactType? = null,
    @ColumnInfo(name = "photo_url")
    val photoUrl: Uri? = null
) : Parcelable {
    /**
     * Room does not use this constructor, which leaves every field null.
     */
    @Ignore
    constructor() : this(null)
}
