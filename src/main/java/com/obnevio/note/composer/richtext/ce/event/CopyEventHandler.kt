/*
 * Hands editor copy events to a SuperNoteFragment, which performs the copy.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.obnevio.supernote.note.SuperNoteFragment

class CopyEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is CopyEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        context.editNoteFragment.let {
            // Other fragment types ignore the event, but the router still caches this handler
            // because canHandle matched.
            if(ceEvent is CopyEvent && it is SuperNoteFragment){
                it.proceedCopyEvent()
            }
        }
    }
}
