/*
 * Starts audio recording in a SuperNoteFragment when the editor sends a StartRecordAudioEvent; for
 * any other fragment, or none, the event has no effect.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.StartRecordAudioEvent
import com.obnevio.supernote.note.SuperNoteFragment

class StartRecordAudioEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is StartRecordAudioEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is StartRecordAudioEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment.startRecordAudio()
            }
        }
    }
}
