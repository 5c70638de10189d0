/*
 * Answers a confirmation alert request by echoing its correlationId with a ConfirmAlertResult, and
 * can travel as a parcel or as JSON.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ConfirmAlertResponse(
        val correlationId: String,
        val result: ConfirmAlertResult
) : CeEvent(), Parcelable
