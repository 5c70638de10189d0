/*
 * Parcelable title with a required id and a name defaulting to empty.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Title(
    val id: Int,
    val name: String = ""
) : Parcelable
