/*
 * Builds the grouped shared-with-me list. createNoteGroups fetches filtered items from MessageUtil
 * and buckets them by a name built through the subclass hooks createKey, keyAndNameEqual and
 * createGroupName. It then sorts and reverses the buckets if allowed. Subclasses decide the
 * grouping, and this class owns filtering, collection and ordering.
 */
package com.evernote.messaging.notesoverview

import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

/**
 * When isGroupReversableInCode is false, order.reverse does not reverse the sorted groups.
 */
internal abstract class Factory(
        val messageUtil: MessageUtil,
        val noteGroupComparator: Comparator<MessageAttachmentGroup> = DEFAULT_GROUP_COMPARATOR,
        val isGroupReversableInCode: Boolean = true
) {
    private companion object {
        /**
         * Compares keys case-sensitively, so "B" sorts before "a".
         */
        val DEFAULT_GROUP_COMPARATOR =
                Comparator<MessageAttachmentGroup> { o1, o2 -> o1.key.compareTo(o2.key) }
    }

    abstract fun createKey(note: SharedWithMeItem): String?
    open fun createGroupName(note: SharedWithMeItem, key: String): String? = null
    open fun sortGroupsInCode() = true
    open fun keyAndNameEqual() = true

    fun createNoteGroups(
            filterText: String,
            order: MessageAttachmentGroupOrder,
            shareFilterItem: SharedWithMeFilterFragment.ShareFilterItem?): List<MessageAttachmentGroup> {
        val infoMap = mutableMapOf<String, Pair<MutableList<SharedWithMeItem>, MessageAttachmentGroup>>()
        var userId = -1
        var type: MessageAttachmentType? = null
        // userId stays -1 and type stays null unless the filter sets them; a SHARED_BY_USER filter
        // without a sender leaves both as they are.
        if (null != shareFilterItem) {
            when (shareFilterItem.filterType) {
                SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> shareFilterItem.sender?.let { sender ->
                    userId = sender.userId
                }
                SharedWithMeFilterFragment.FilterType.NOTES -> type = MessageAttachmentType.NOTE
                SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> type = MessageAttachmentType.NOTEBOOK
                else -> {}
            }
        }
        messageUtil.getThreadNotesOverview(filterText, order, userId, type)
                .forEach {
                    // An item is dropped when createKey returns null, or when createGroupName
                    // returns null.
                    val key = createKey(it) ?: return@forEach
                    val name = if (keyAndNameEqual()) key else createGroupName(it, key) ?: return@forEach

                    // Buckets are keyed by name, not key, so items with different keys but the
                    // same name merge, and the group keeps the first such item's key. The map
                    // keeps insertion order, which is the returned order when sorting is off.
                    val info = infoMap.getOrPut(name) {
                        ArrayList<SharedWithMeItem>() to MessageAttachmentGroup(emptyList(), key, name)
                    }

                    info.first.add(it)
                }

        return infoMap.map { it.value.second.copy(items = it.value.first) }.let { groups ->
            if (sortGroupsInCode()) {
                groups.sortedWith(noteGroupComparator).let {
                    if (isGroupReversableInCode && order.reverse) {
                        it.reversed()
                    } else {
                        it
                    }
                }
            } else {
                groups
            }
        }
    }
}
