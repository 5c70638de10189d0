/*
 * Claims SelectTimeEvent for the CE event dispatch; canHandle matches only that type, and handle
 * repeats the check so other events pass through untouched.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SelectTimeEvent

class SelectTimeEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SelectTimeEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is SelectTimeEvent) {
            TODO("Not yet implemented")
        }
    }
}
