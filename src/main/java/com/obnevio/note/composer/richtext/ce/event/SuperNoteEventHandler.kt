/*
 * Passes the special value of a SuperNoteEvent to updateSupernoteSpecialBlockStatus on a
 * SuperNoteFragment; the event is ignored when the edit fragment is any other type or null.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SuperNoteEvent
import com.obnevio.supernote.note.SuperNoteFragment

class SuperNoteEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SuperNoteEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is SuperNoteEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.updateSupernoteSpecialBlockStatus(ceEvent.special)
            }
        }
    }
}
