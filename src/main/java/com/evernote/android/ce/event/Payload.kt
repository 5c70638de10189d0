/*
 * Pairs a command name with a Value, parcelable on Android and serialized by Moshi's generated
 * adapter.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Payload(
    val execCommand: String,
    val value: Value,
) : Parcelable
