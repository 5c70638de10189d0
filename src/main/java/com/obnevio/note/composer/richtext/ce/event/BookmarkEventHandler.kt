/*
 * Opens the option dialog with Options.BOOK_MARK and the event for a BookmarkEvent, only when the
 * fragment is a SuperNoteFragment; otherwise the event is dropped.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.Options

class BookmarkEventHandler : CeEventHandler {
  override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is BookmarkEvent
  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is BookmarkEvent && context.editNoteFragment is SuperNoteFragment) {
      context.editNoteFragment.showOptionDialog(Options.BOOK_MARK, ceEvent)
    }
  }
}
