package com.evernote.android.multishotcamera.businesscard

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

/**
 * Model to store Business Card Result
 *
 * @property name Value OCR' name, such as "Phone Number" or "eMail Address"
 * @property value Value OCR identified text
 */
@Keep
@Parcelize
data class BusinessCardResult(val name: String = "",
                              val value: String = ""
) : Parcelable
