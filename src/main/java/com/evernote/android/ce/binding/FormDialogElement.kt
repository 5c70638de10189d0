package com.evernote.android.ce.binding

import android.os.Parcelable

/** This is the (sealed) base element type. */
sealed class FormDialogElement(
  open val type: String = "",
  open val sortOrder: Int = 0
) : Parcelable
