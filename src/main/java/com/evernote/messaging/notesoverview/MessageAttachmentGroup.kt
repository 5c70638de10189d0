/*
 * Holds one titled group of shared items and picks, by order type, which factory builds the groups
 * for a query.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

/**
 * key is the grouping value and title the display name; they differ only under date-shared
 * grouping, where title is the formatted month.
 */
data class MessageAttachmentGroup(
        val items: List<SharedWithMeItem>,
        val key: String,
        val title: String) {

    enum class ViewType {
        GROUP_TITLE,
        NOTE,
        NOTEBOOK
    }

    enum class OrderType(val gaLabel: String) {
        DATE_SHARED(gaLabel = "share_date"),
        TITLE(gaLabel = "title"),
        USER(gaLabel = "shared_by")
    }

    companion object {
        /**
         * The when covers every OrderType, so each order maps to exactly one factory. That factory
         * then applies filterText, order and filterItem.
         */
        fun create(
                context: Context,
                queryHelper: MessageUtil,
                filterText: String,
                order: MessageAttachmentGroupOrder,
                filterItem: SharedWithMeFilterFragment.ShareFilterItem): List<MessageAttachmentGroup> {
            return when (order.orderType) {
                OrderType.USER -> FactoryUsername(context, queryHelper)
                OrderType.DATE_SHARED -> FactoryShared(queryHelper)
                OrderType.TITLE -> FactoryTitle(context, queryHelper)
            }.createNoteGroups(filterText, order, filterItem)
        }
    }

    // Items plus one row for the group title
    val size = items.size + 1
}
