/*
 * Opens a block options dialog on a SuperNoteFragment when the editor reports a
 * ShowBlockMenuEvent.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.Options

class ShowBlockMenuEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowBlockMenuEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is ShowBlockMenuEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                // The block type is mapped to an Options value, and no dialog is shown when that
                // value is Options.UNKNOWN or the fragment is not a SuperNoteFragment.
                val type = Options.getType(ceEvent.blockType)
                if (type != Options.UNKNOWN) {
                    context.editNoteFragment.showOptionDialog(type, ceEvent)
                }
            }
        }
    }
}
