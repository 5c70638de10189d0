/*
 * Opens the fragment's attachment-insert flow when the editor sends an insert-attachment event,
 * only if the host is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertAttachmentEvent
import com.obnevio.supernote.note.SuperNoteFragment

class InsertAttachmentEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is InsertAttachmentEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is InsertAttachmentEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.insertAttachment()
            }
        }
    }
}
