/*
 * Hands editor cut events to a SuperNoteFragment, which performs the cut.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.obnevio.supernote.note.SuperNoteFragment

class CutEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is CutEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        context.editNoteFragment.let {
            // Other fragment types ignore the event, but the router still caches this handler
            // because canHandle matched.
            if(ceEvent is CutEvent && it is SuperNoteFragment){
                it.proceedCutEvent()
            }
        }
    }
}
