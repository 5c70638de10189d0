/*
 * Parcelable education record tied to a contactId; text fields default to empty, while both
 * integer dates must always be supplied.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class EduExperience(
        val contactId: Int,
        val college: String = "",
        val specialty: String = "",
        val degree: String = "",
        val entryDate: Int,
        val leavingDate: Int
) : Parcelable
