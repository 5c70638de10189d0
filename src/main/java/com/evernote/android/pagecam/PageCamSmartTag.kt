/*
 * Defines the smart tags, each with a distinct power-of-two number and a display name, and makes
 * them Parcelable. The companion finds a tag by number or by name, and CREATOR rebuilds a tag from
 * a parcel.
 */
package com.evernote.android.pagecam

import android.os.Parcel
import android.os.Parcelable

/**
 * Smart tags for notes
 */
enum class PageCamSmartTag(val value: Int, val stringValue: String) : Parcelable {

    HOME(1, "Home"), ACTION(2, "Action"), REJECTED(4, "Rejected"),
    APPROVED(8, "Approved"), TRAVEL(16, "Travel"), WORK(32, "Work");

    /**
     * Only the ordinal is written, and CREATOR uses it to index values(), so reordering the
     * constants changes what stored parcels decode to.
     */
    override fun writeToParcel(out: Parcel?, flags: Int) {
        out?.writeInt(ordinal)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Given an integer value representing a smart tag return its object equivalent.
         */
        @JvmStatic
        fun fromInt(tag: Int): PageCamSmartTag? {
            // Linear scan that returns null when no constant has this number; for example, 3
            // matches nothing.
            for (e in PageCamSmartTag.values()) {
                if (tag == e.value) {
                    return e
                }
            }
            return null
        }

        @JvmStatic
        fun fromString(tag: String): PageCamSmartTag? {
            for (e in PageCamSmartTag.values()) {
                // Case is ignored, so "home" and "HOME" both give HOME.
                if (tag.equals(e.stringValue, ignoreCase = true)) {
                    return e
                }
            }
            return null
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PageCamSmartTag> {

            override fun createFromParcel(source: Parcel): PageCamSmartTag {
                // An ordinal outside 0..5 makes this array access throw.
                return values()[source.readInt()]
            }

            override fun newArray(size: Int): Array<PageCamSmartTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
