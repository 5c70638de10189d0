/*
 * Turns an editor form-dialog request into a FormDialogRequestActivity launched from the note
 * fragment, so the form appears as its own screen.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity

class FormDialogRequestEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is FormDialogRequest

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is FormDialogRequest) {
            // With no fragment nothing is launched; otherwise the result returns to that fragment
            // under request code 928.
            context.editNoteFragment?.let {
                it.startActivityForResult(FormDialogRequestActivity.intent(context.context, ceEvent), 928)
            }
        }
    }
}
