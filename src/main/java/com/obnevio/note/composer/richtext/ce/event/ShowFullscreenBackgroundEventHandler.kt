/*
 * Reacts to a ShowFullscreenBackgroundEvent by turning on the smart table mask of a
 * SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowFullscreenBackgroundEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ShowFullscreenBackgroundEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowFullscreenBackgroundEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is ShowFullscreenBackgroundEvent) {
            // Any other fragment type, including null, is ignored, and the is check also
            // smart-casts the fragment for the call below.
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.showSmartTableMask(true)
            }
        }
    }
}
