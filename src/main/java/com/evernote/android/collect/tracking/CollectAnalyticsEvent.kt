/*
 * Describes one analytics event for the collect feature as category, action and label strings,
 * plus a numeric value and a data-warehouse flag. The nested classes hold the string constants
 * callers pass in, and getLabel picks a label from a CollectImage.
 */
package com.evernote.android.collect.tracking

import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.CollectImageMode
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

data class CollectAnalyticsEvent @JvmOverloads constructor(
        val category: String = Category.COLLECT,
        val action: String,
        val label: String,
        val value: Long = 0,
        val dataWareHouseEvent: Boolean = true
) {

    companion object {
        fun getLabel(image: CollectImage): String {
            // The screenshot check runs before the mode check, so a screenshot is labelled
            // "screenshot" whatever its image mode.
            return if (image.isScreenshot) {
                Label.SCREENSHOT
            } else {
                // PHOTO maps to "original" and DOCUMENT maps to "cleaned".
                when (image.imageMode) {
                    CollectImageMode.PHOTO -> Label.ORIGINAL
                    CollectImageMode.DOCUMENT -> Label.CLEANED
                    else -> {
                        throw IllegalStateException("not implemented")
                    }
                }
            }
        }
    }

    class Category {
        companion object {
            const val COLLECT = "collect"
        }
    }

    class Action {
        companion object {
            const val ROTATE_ITEM = "rotate_item"
            const val SAVE_ITEM = "save_item"
            const val IGNORE_ITEM = "ignore_item"
            const val CAROUSEL = "carousel"
            const val DONE_SCREEN = "done_screen"
            const val LANDING_SCREEN = "landing_screen"
            const val NAVIGATE_ITEM = "navigate_item"
            const val STORAGE_ACCESS = "storage_access"
            const val FLE_NOTIFICATION = "fle_notification"
            const val FLE_POPOVER = "fle_popover"
            const val FLE_PROMO_CARD = "fle_promo_card"
            const val NOTIFICATION = "notification"
        }
    }

    class Label {
        companion object {
            @JvmStatic
            fun entrySource(entrySource: String): String {
                // A source of "widget" gives the label "entry_source: widget".
                return "entry_source: $entrySource"
            }
            const val PREVIOUS = "previous"
            const val NEXT = "next"
            const val SAVE_ALL = "save_all"
            const val DISMISS_SWIPE = "dismiss_swipe"
            const val DISMISS_SKIP = "dismiss_skip"
            const val DONE = "done"
            const val BLANK = "blank"
            const val NOT_REQUIRED = "not_required"
            const val REVIEW = "review"
            const val APPROVED = "approved"
            const val SHOWN = "shown"
            const val ACCEPT = "accept"
            const val DENIED = "denied"
            const val DISMISS = "dismiss"
            const val ORIGINAL = "original"
            const val CLEANED = "cleaned"
            const val SCREENSHOT = "screenshot"
        }
    }
}
