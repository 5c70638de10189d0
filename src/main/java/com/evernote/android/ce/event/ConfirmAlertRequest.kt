/*
 * Holds the texts and correlation id for a confirmation alert request. It can travel as a parcel
 * or as JSON, and confirmType falls back to NORMAL.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ConfirmAlertRequest(
    val correlationId: String,
    val titleText: String,
    val bodyText: String,
    val confirmText: String,
    val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
    val cancelText: String
) : CeEvent(), Parcelable
