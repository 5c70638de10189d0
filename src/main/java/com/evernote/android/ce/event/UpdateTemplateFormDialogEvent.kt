/*
 * Holds a form dialog event: a modal flag, title text and icon, an array of form elements, button
 * labels, a correlation ID and a version. It is read and written as JSON through Moshi. A data
 * class compares array properties by reference, so equals and hashCode are written out by hand to
 * make events with equal element contents match.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateTemplateFormDialogEvent(
        val isModal: Boolean,
        val titleText: String,
        val titleIcon: String,
        val formElements: Array<FormDialogElement>,
        val submitText: String,
        val cancelText: String,
        val correlationId: String,
        val version: String
) : CeEvent() {
        override fun equals(other: Any?): Boolean {

                if (this === other) return true
                if (other !is UpdateTemplateFormDialogEvent) return false
                if (isModal != other.isModal) return false
                if (titleText != other.titleText) return false
                if (titleIcon != other.titleIcon) return false
                // contentEquals compares the elements pairwise and in order, so two distinct array
                // instances holding equal elements count as equal.
                if (!formElements.contentEquals(other.formElements)) return false
                if (submitText != other.submitText) return false
                if (cancelText != other.cancelText) return false
                if (correlationId != other.correlationId) return false
                if (version != other.version) return false

                return true
        }

        override fun hashCode(): Int {
                // Each property is folded in with multiplier 31, in the order equals checks them.
                // The array goes through contentHashCode so that equal contents give equal hashes.
                var result = isModal.hashCode()
                result = 31 * result + titleText.hashCode()
                result = 31 * result + titleIcon.hashCode()
                result = 31 * result + formElements.contentHashCode()
                result = 31 * result + submitText.hashCode()
                result = 31 * result + cancelText.hashCode()
                result = 31 * result + correlationId.hashCode()
                result = 31 * result + version.hashCode()
                return result
        }
}
