/*
 * Immutable record of one media item, serialized to and from JSON with the shared GSON instance,
 * singly or as arrays, for storage in preferences. Ordering uses id alone, while equality comes
 * from the data class and compares every field.
 */
package com.evernote.android.media.processor

data class MediaProcessorItem(
        val id: Int,
        val name: String,
        val hash: String,
        val title: String?,
        val isScreenshot: Boolean,
        val decision: MediaProcessorDecision = MediaProcessorDecision.ACTIVE
) : Comparable<MediaProcessorItem> {

    fun isValid(): Boolean = this != INVALID

    fun toPersistableString(): String {
        return GSON.toJson(this)
    }

    override fun compareTo(other: MediaProcessorItem): Int {
        return id.compareTo(other.id)
    }

    companion object {
        /**
         * Sentinel with id -1; isValid uses data-class equality, so any item equal to it field by
         * field, including decision ACTIVE, counts as invalid.
         */
        internal val INVALID = MediaProcessorItem(-1, "", "", null, false)

        fun arrayFromPersistableString(string: String): Array<MediaProcessorItem> {
            return GSON.fromJson(string, Array<MediaProcessorItem>::class.java)
        }

        fun arrayToPersistableString(array: Array<MediaProcessorItem>): String {
            return GSON.toJson(array)
        }

        fun fromPersistableString(string: String): MediaProcessorItem {
            return GSON.fromJson(string, MediaProcessorItem::class.java)
        }
    }
}
