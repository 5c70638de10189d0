/*
 * Holds smart tags with deleted flags and converts them to and from comma-separated text that
 * alternates tag and flag. create starts every tag undeleted, and fromString parses what toString
 * builds.
 */
package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PageCamSmartTagHolder(val tags: List<PageCamSmartTagDeletable>) : Parcelable {
    fun getAlltags(): List<PageCamSmartTag> {
        return tags.map { it.tag }
    }

    fun isTagDeleted(tag: PageCamSmartTag): Boolean {
        // Only the first matching entry counts, and a tag that is not in the list reads as not
        // deleted.
        return tags.firstOrNull { it.tag == tag }?.deleted ?: false
    }

    override fun toString(): String {
        if (tags.isEmpty()) return ""
        val sb = StringBuilder()
        for ((tag, deleted) in tags) {
            // Appending the tag writes its constant name, giving for example
            // "HOME,false,WORK,true". fromString reads this back because it matches names ignoring
            // case.
            sb.append(tag).append(',').append(deleted).append(',')
        }
        // Drops the trailing comma.
        sb.setLength(sb.length - 1)
        return sb.toString()
    }

    /**
     * Marks the given tag as deleted or not deleted, if this holder contains it
     */
    fun setDeleted(tag: PageCamSmartTag, deleted: Boolean) {
        val elem = tags.firstOrNull { it.tag == tag }
        elem?.deleted = deleted
    }

    companion object {
        @JvmStatic
        fun create(tags: List<PageCamSmartTag>) = PageCamSmartTagHolder(tags.map { PageCamSmartTagDeletable(it, false) })

        @JvmStatic
        fun fromString(stringTags: String): PageCamSmartTagHolder {
            val tags = mutableListOf<PageCamSmartTagDeletable>()
            val valuePairs = stringTags.split(",")
            var i = 0
            while (i < valuePairs.size) {
                // An empty string yields an empty holder. An unknown name is skipped together with
                // its flag.
                PageCamSmartTag.fromString(valuePairs[i])?.let { tag ->
                    tags.add(PageCamSmartTagDeletable(tag, valuePairs[i + 1].toBoolean()))
                }
                i += 2
            }
            return PageCamSmartTagHolder(tags)
        }
    }
}
