package com.evernote.ui.helper

/**
 * Result wrapping the two kinds of recipients of a note.
 */
data class GetRecipientsOfNoteResult(
    /**
     * Recipients resolved by their **userId**, keyed by that **userId**.
     */
    val recipientsResolvedByUserId: Map<Int, NotesHelper.SingleNoteShareRecipient>,
    /**
     * Recipients that are not resolved by a **userId**.
     */
    val unresolvedRecipients: Map<Long, NotesHelper.SingleNoteShareRecipient>,
)
