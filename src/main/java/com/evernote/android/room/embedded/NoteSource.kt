/*
 * Holds a note's origin as three nullable Room columns, stores the URL through UriConverter, and
 * can be passed as a Parcelable.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.evernote.android.room.converter.UriConverter
import kotlinx.android.parcel.Parcelize

@Parcelize
@TypeConverters(UriConverter::class)
data class NoteSource(
        @ColumnInfo(name = "source") val name: String?,
        @ColumnInfo(name = "source_url") val sourceUrl: Uri? = null,
        @ColumnInfo(name = "source_app") val sourceApplication: String? = null
) : Parcelable {
        /**
         * Room does not use this constructor; it gives a source with every field null.
         */
        @Ignore
        constructor() : this(null)
}
