/*
 * Opens the smart table formatting dialog when the editor reports a table column-title edit, but
 * only inside a SuperNoteFragment; other hosts ignore the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler
import android.os.Looper
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.supernote.note.SuperNoteFragment

class EditTableColumnTitleEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is EditTableColumnTitleEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is EditTableColumnTitleEvent) {
            return
        }
        if (context.editNoteFragment is SuperNoteFragment) {
            // Posting to the main looper shows the dialog on the UI thread on a later turn, even
            // when handle is called from another thread.
            Handler(Looper.getMainLooper())
                .post {
                    context.editNoteFragment
                            .showSmartTableFormattingDialog(ceEvent)
                }
        }
    }
}
