/*
 * Holds a form dialog request's fields as an event that Moshi can read and write as JSON and that
 * Android can pass as a Parcelable.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class FormDialogRequest(
    val isModal: Boolean,
    val titleText: String,
    val titleIcon: String,
    val formElements: Array<FormDialogElement>,
    val submitText: String,
    val cancelText: String,
    val correlationId: String,
    val version: String) : CeEvent(), Parcelable
