/*
 * Shows the related-note option dialog for a link tapped in the editor, passing the event so the
 * dialog knows which link it concerns.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.Options

class LinkMenuEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is LinkMenuEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is LinkMenuEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.showOptionDialog(Options.RELATED_NOTE, ceEvent)
            }
        }
    }
}
