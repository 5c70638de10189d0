/*
 * Parcelable latitude, longitude and altitude value that Room can embed; every coordinate may be
 * null, as in the ignored no-argument constructor.
 */
package com.evernote.android.room.embedded

import android.os.Parcelable
import androidx.room.Ignore
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Geolocation(
    val latitude: Double?,
    val longitude: Double? = null,
    val altitude: Double? = null) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)
}
