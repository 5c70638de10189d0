/*
 * Confirm-alert event that carries display texts and a correlation id. It is Parcelable so it can
 * be written to a Parcel, and confirmType defaults to NORMAL.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class DeleteTemplateConfirmAlertEvent(
        val correlationId: String,
        val titleText: String,
        val bodyText: String,
        val confirmText: String,
        val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
        val cancelText: String
) : CeEvent(), Parcelable
