/*
 * Holds a form dialog's submit result, an optional map from String to Element values, and a
 * correlationId string, as a JSON-mapped Parcelable event.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class FormDialogResponse(
    val correlationId: String,
    val result: FormSubmitResult,
    val values: Map<String, Element>?) : CeEvent(), Parcelable
