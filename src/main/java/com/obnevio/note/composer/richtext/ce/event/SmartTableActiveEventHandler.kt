/*
 * Forwards a SmartTableActiveEvent to a SuperNoteFragment, activating the smart table at the
 * event's position with its statistic state; events reaching other fragment types are dropped.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SmartTableActiveEvent
import com.obnevio.supernote.note.SuperNoteFragment

class SmartTableActiveEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SmartTableActiveEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is SmartTableActiveEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.activeSmartTable(ceEvent.pos, ceEvent.statisticState)
            }
        }
    }

}
