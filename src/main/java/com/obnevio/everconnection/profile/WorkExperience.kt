/*
 * Parcelable job record tying a contact to a company, an optional Title and required Int entry and
 * leaving dates.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class WorkExperience(
    val contactId: Int,
    val company: String = "",
    val title: Title? = null,
    val companyWebsite: String = "",
    val entryDate: Int,
    val leavingDate: Int,
) : Parcelable
