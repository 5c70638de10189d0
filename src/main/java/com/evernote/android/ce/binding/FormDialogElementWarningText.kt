/*
 * Holds one form dialog warning text element, its type defaulting to warningText, built for Moshi
 * adapter generation and Parcelize.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FormDialogElementWarningText(
    override val type: String = "warningText",
    val content: String
) : FormDialogElement(type)
