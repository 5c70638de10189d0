/*
 * Groups shared items by the sender's contact name. Items with no usable name go into one
 * other-users group, which the comparator sorts after every named group.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.edam.type.ContactType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.everconnection.R

internal class FactoryUsername(context: Context, messageUtil: MessageUtil) : Factory(messageUtil, createNoteGroupComparator(context)) {

    private companion object {
        fun otherUsers(context: Context): String {
            return context.getString(R.string.other_users)
        }

        fun createNoteGroupComparator(context: Context): Comparator<MessageAttachmentGroup> {
            val others = otherUsers(context)
            // Other-users sorts last, and named groups compare ignoring case, so "alice" comes
            // before "Bob".
            return Comparator { o1, o2 ->
                val first = o1.key.equals(others, ignoreCase = true)
                val second = o2.key.equals(others, ignoreCase = true)
                when {
                    first && second -> 0
                    first -> 1
                    second -> -1
                    else -> o1.key.compareTo(o2.key, ignoreCase = true)
                }
            }
        }
    }

    private val otherUsers = otherUsers(context)

    /**
     * A blank name goes to other-users, and so does a name equal to the contact ID on a non-email
     * contact. This never returns null, so no item is dropped.
     */
    override fun createKey(note: SharedWithMeItem): String? {
        return if (note.contactName.isNullOrBlank()) {
            otherUsers
        } else if (note.contactId == note.contactName && note.contactType != ContactType.EMAIL) {
            otherUsers
        } else {
            note.contactName
        }
    }
}
