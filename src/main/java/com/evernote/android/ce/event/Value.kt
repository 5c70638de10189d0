/*
 * Immutable guid holder that Moshi can encode and Android can parcel.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Value(val guid: String) : Parcelable
