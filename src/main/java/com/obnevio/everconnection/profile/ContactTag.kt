/*
 * Parcelable tag with an id, text content and a type code defaulting to RECOMMEND's value 1.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class ContactTag(
        val id: Int,
        val type: Int = ContactTagType.RECOMMEND.value,
        val content: String
) : Parcelable
