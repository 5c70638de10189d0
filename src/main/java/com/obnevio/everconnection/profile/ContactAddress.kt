/*
 * Parcelable address record whose parts all default to empty; only detail can be reassigned after
 * construction.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class ContactAddress(
        val province: String = "",
        val city: String = "",
        val district: String = "",
        var detail: String = ""
) : Parcelable
