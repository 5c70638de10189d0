/*
 * An info text form element that holds content; its type defaults to infoText and it passes a sort
 * order of 0 to its base.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FormDialogElementInfoText(override val type: String = "infoText", val content: String) :
  FormDialogElement(type, 0)
