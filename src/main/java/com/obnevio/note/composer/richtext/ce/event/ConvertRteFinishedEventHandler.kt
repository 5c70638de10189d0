/*
 * Passes the editor's rich-text conversion result to a SuperNoteFragment as a ConvertStatus.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.obnevio.supernote.note.SuperNoteFragment

class ConvertRteFinishedEventHandler : CeEventHandler {

    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is ConvertRteFinishedEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        context.editNoteFragment.let {
            if (it is SuperNoteFragment) {
                if (ceEvent is ConvertRteFinishedEvent) {
                    // Codes other than 101 or 102 become null and are passed on unchanged. Other
                    // fragment types receive nothing.
                    it.rteConvertFinished(ConvertStatus.getStatus(ceEvent.code))
                }
            }
        }
    }

}
