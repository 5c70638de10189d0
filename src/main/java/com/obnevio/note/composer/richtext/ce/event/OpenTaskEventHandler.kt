/*
 * Claims OpenTaskEvent for the CE event dispatch: canHandle answers by type, and handle checks the
 * type again before acting.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenTaskEvent

class OpenTaskEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is OpenTaskEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is OpenTaskEvent) {
        }
    }
}
