/*
 * Moshi-serializable and Parcelable event carrying an app, a version and an optional payload
 * array; equality, hashing and string form are overridden so the array is compared and printed by
 * content.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ActivateAppCeEvent(
    val app: CeApp,
    val version: String,
    val payload: Array<Payload>?
) : CeEvent(), Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActivateAppCeEvent
        // The app must be the very same instance, not merely an equal one.
        if (app !== other.app) return false
        if (version != other.version) return false
        // Content comparison; two null payloads count as equal.
        if (!payload.contentEquals(other.payload)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = app.hashCode() * 31
        result = (result + version.hashCode()) * 31
        result += payload.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "ActivateAppCeEvent(app=$app, version=$version, payload=${payload.contentToString()})"
    }
}
