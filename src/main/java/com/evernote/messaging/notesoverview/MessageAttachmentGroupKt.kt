/*
 * Maps flat list positions onto groups, where each group takes one title row followed by its
 * items. getSize counts all rows. getItem and getGroupTitle subtract each group's size until the
 * position falls inside a group.
 */
package com.evernote.messaging.notesoverview

import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.messaging.SharedWithMeItem

internal fun List<MessageAttachmentGroup>.getSize(): Int {
    if (isEmpty()) {
        return 0
    }
    return map { it.size }.reduce { acc, i -> acc + i }
}

internal fun List<MessageAttachmentGroup>.getViewType(position: Int): MessageAttachmentGroup.ViewType {
    val note = getItem(position)
    // A null item means either a title row or a position outside the list, and both yield
    // GROUP_TITLE.
    return if (null == note) {
        MessageAttachmentGroup.ViewType.GROUP_TITLE
    } else {
        when (note.type) {
            MessageAttachmentType.NOTEBOOK -> MessageAttachmentGroup.ViewType.NOTEBOOK
            MessageAttachmentType.NOTE -> MessageAttachmentGroup.ViewType.NOTE
        }
    }
}

internal fun List<MessageAttachmentGroup>.getGroupTitle(position: Int): String? {
    var newPosition = position
    if (newPosition < 0) {
        return null
    }

    this.forEach {
        if (newPosition < it.size) {
            return it.title
        }
        newPosition -= it.size
    }
    return null
}

internal fun List<MessageAttachmentGroup>.getItem(position: Int): SharedWithMeItem? {
    var newPosition = position
    if (newPosition < 0) {
        return null
    }

    this.forEach { group ->
        // The first row of each group is its title
        if (newPosition == 0) {
            return null
        }

        // Example: groups of 2 and 1 items have sizes 3 and 2. For position 4, it is not 0 and not
        // under 3, so it becomes 1 and returns the second group's items[0].
        if (newPosition < group.size) {
            return group.items[newPosition - 1]
        }

        newPosition -= group.size
    }
    return null
}
