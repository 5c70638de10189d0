/*
 * Refocuses the editor when a denied action follows another within 500 ms, unless the note is
 * read-only or isTableLand holds; every event resets the timestamp.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionDeniedCeEvent
import com.evernote.android.ce.event.CeEvent

class ActionDeniedCeEventHandler : CeEventHandler {
  private var lastEditDenied: Long = 0
  override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ActionDeniedCeEvent
  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is ActionDeniedCeEvent) {
      // No fragment counts as read-only, so nothing is refocused.
      val readOnly = context.editNoteFragment?.isReadOnly ?: true
      val isTableLand = context.ceNoteRichTextListener?.isTableLand ?: false
      if (System.currentTimeMillis() - lastEditDenied < 500 && !readOnly && !isTableLand) {
        context.dispatcher.setActive(true)
        context.dispatcher.focus()
      }
      lastEditDenied = System.currentTimeMillis()
    }
  }
}
