/*
 * Hides the smart table mask by calling showSmartTableMask(false) when the editor asks to hide its
 * fullscreen background, only inside a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideFullscreenBackgroundEvent
import com.obnevio.supernote.note.SuperNoteFragment

class HideFullscreenBackgroundEventHandler : CeEventHandler {

    override fun canHandle(ceEvent: CeEvent) = ceEvent is HideFullscreenBackgroundEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is HideFullscreenBackgroundEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.showSmartTableMask(false)
            }
        }
    }
}
