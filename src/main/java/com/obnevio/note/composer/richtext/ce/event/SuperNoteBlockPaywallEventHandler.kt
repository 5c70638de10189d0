/*
 * Shows the super note paywall on a SuperNoteFragment for a SuperNoteBlockPaywallEvent, passing
 * the event's code through; with any other fragment nothing happens.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SuperNoteBlockPaywallEvent
import com.obnevio.supernote.note.SuperNoteFragment

class SuperNoteBlockPaywallEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SuperNoteBlockPaywallEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is SuperNoteBlockPaywallEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                (context.editNoteFragment as SuperNoteFragment).showSuperNotePaywall(ceEvent.code)
            }
        }
    }
}
