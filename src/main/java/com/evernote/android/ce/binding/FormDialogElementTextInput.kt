/*
 * A Parcelable text field for a form dialog; its JSON type key falls back to textInput when
 * absent.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FormDialogElementTextInput(
    override val type: String = "textInput",
    val id: String,
    val label: String,
    val isRequired: Boolean,
    val initialValue: String
) : FormDialogElement()
