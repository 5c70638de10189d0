/*
 * Wraps one nullable, mutable string and is made Parcelable through Parcelize.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Element(var value: String?) : Parcelable
