/*
 * Passes an AwarenessChangeEvent's user list to awarenessChange when the fragment is a
 * SuperNoteFragment; other fragment types and a null fragment skip the event. The debug log
 * records the list size.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AwarenessChangeEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment
import timber.log.Timber

class AwarenessChangeEventHandler : CeEventHandler {
  override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is AwarenessChangeEvent
  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (context.editNoteFragment is SuperNoteFragment)
      if (ceEvent is AwarenessChangeEvent) {
        Timber.d("##### AwarenessChangeEventHandler === ${ceEvent.userList.size}")
        context.editNoteFragment?.awarenessChange(ceEvent.userList)
      }
  }
}
