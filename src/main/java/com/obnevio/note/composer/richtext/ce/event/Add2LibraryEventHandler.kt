/*
 * Declares interest in Add2LibraryEvent: canHandle returns true only for that event type, so such
 * events are routed to this handler.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.Add2LibraryEvent
import com.evernote.android.ce.event.CeEvent

class Add2LibraryEventHandler : CeEventHandler {
  override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is Add2LibraryEvent

  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is Add2LibraryEvent) {
      TODO("Not yet implemented")
    }
  }
}
