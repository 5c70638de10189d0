/*
 * Claims ShowEditTaskNameDialogEvent for the CE event dispatch; handle checks both the event type
 * and that the edit fragment is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowEditTaskNameDialogEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ShowEditTaskNameDialogEventHandler: CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowEditTaskNameDialogEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is ShowEditTaskNameDialogEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {

            }
        }
    }
}
