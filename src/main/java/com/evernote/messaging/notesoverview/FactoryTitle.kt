package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.everconnection.R

/**
 * Passes false so a reverse order never flips the two type groups.
 */
internal class FactoryTitle(context: Context, queryHelper: MessageUtil) : Factory(queryHelper, createNoteGroupComparator(context), false) {

    private companion object {
        fun notes(context: Context) = context.getString(R.string.notes)
        fun notebooks(context: Context) = context.getString(R.string.notebooks)

        fun createNoteGroupComparator(context: Context): Comparator<MessageAttachmentGroup> {
            val notes = notes(context)
            val notebooks = notebooks(context)

            // A notes key on the left, or a notebooks key on the right, puts the left group first.
            // The mirrored pair puts the right group first; any other pair compares keys ignoring case.
            return Comparator { o1, o2 ->
                val first = o1.key.equals(notes, ignoreCase = true)
                val second = o2.key.equals(notebooks, ignoreCase = true)

                when {
                    o1.key.equals(o2.key, ignoreCase = true) -> 0
                    first || second -> -1
                    o2.key.equals(notes, ignoreCase = true) || o1.key.equals(notebooks, ignoreCase = true) -> 1
                    else -> o1.key.compareTo(o2.key, ignoreCase = true)
                }
            }
        }
    }

    /**
     * Resolved once here so every key matches the strings the comparator checks.
     */
    private val notes = notes(context)
    private val notebooks = notebooks(context)

    /**
     * Anything that is not NOTE lands in the notebooks group, so there are at most two groups.
     */
    override fun createKey(note: SharedWithMeItem) = if (note.type == MessageAttachmentType.NOTE) notes else notebooks

    override fun keyAndNameEqual() = true
}
