/*
 * Passes an ApplyRteDoneEvent to showFixRteNoteDialog only when the fragment is a
 * SuperNoteFragment; the type check smart-casts the fragment, and other fragments ignore the
 * event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ApplyRteDoneEventHandler : CeEventHandler {
  override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ApplyRteDoneEvent

  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is ApplyRteDoneEvent && context.editNoteFragment is SuperNoteFragment) {
      context.editNoteFragment.showFixRteNoteDialog(ceEvent)
    }
  }
}
