/*
 * Parcelable result carrying a numeric code with a message and URL, both empty by default.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class ShareProfileResponse(
    val code: Int,
    val message: String = "",
    val url: String = ""
) : Parcelable
