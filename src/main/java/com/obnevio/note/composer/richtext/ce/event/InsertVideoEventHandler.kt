/*
 * Starts the fragment's video-insert flow on an insert-video event from the editor, only when the
 * host is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertVideoEvent
import com.obnevio.supernote.note.SuperNoteFragment

class InsertVideoEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is InsertVideoEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is InsertVideoEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.startInsertVideo()
            }
        }
    }
}
