/*
 * Holds a popup request event with a correlation id, body text, an array of options, cancel text,
 * an origination rectangle and a version string, and is annotated for a Moshi-generated JSON
 * adapter. Kotlin arrays compare by identity, so the data class overrides equals and hashCode to
 * compare options element by element.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionsPopupRequest(
    val correlationId: String,
    val bodyText: String,
    val options: Array<OptionsPopupOption>,
    val cancelText: String,
    val originationArea: DimensionsRectangle,
    val version: String = ""
) : CeEvent() {

    // Options are compared by content; version is not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsPopupRequest) return false
        if (correlationId != other.correlationId) return false
        if (bodyText != other.bodyText) return false
        if (!options.contentEquals(other.options)) return false
        if (cancelText != other.cancelText) return false
        if (originationArea != other.originationArea) return false
        return true
    }

    /**
     * Mixes the same five fields as equals with the multiply-by-31 step, so two requests that
     * differ only in version get the same hash.
     */
    override fun hashCode(): Int {
        var result = correlationId.hashCode()
        result = 31 * result + bodyText.hashCode()
        result = 31 * result + options.contentHashCode()
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + originationArea.hashCode()
        return result
    }
}
