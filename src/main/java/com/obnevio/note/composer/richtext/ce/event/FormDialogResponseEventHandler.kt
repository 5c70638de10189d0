/*
 * Sends the user's form-dialog answer back to the editor: the event is serialized by the event
 * parser and passed to the dispatcher's resolveFormDialog.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogResponse

class FormDialogResponseEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is FormDialogResponse

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is FormDialogResponse) {
            val eventParser = context.eventParser
            val json = eventParser?.toMessage(ceEvent)
            // A missing parser gives null, and both null and an empty message skip the dispatch.
            if (json.isNullOrEmpty()) {
                return
            }
            context.dispatcher.resolveFormDialog(json)
        }
    }
}
