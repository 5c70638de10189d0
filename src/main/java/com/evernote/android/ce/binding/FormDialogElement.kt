/*
 * A sealed Parcelable base for form dialog elements, each with a type string and a sort order,
 * plus private type name constants.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable

/** This is the (sealed) base element type. */
sealed class FormDialogElement(
  open val type: String = "",
  open val sortOrder: Int = 0
) : Parcelable

private const val TEXT_INPUT = "textInput"
private const val WARNING_TEXT = "warningText"
private const val RADIO_INPUT = "radioInput"
private const val INFO_TEXT = "infoText"
