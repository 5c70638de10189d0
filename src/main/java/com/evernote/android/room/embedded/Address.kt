/*
 * Parcelable city, state and country value that Room can embed; the ignored no-argument
 * constructor leaves every field null.
 */
package com.evernote.android.room.embedded

import android.os.Parcelable
import androidx.room.Ignore
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Address(val city: String?, val state: String? = null, val country: String? = null) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)
}
