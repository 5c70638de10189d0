/*
 * Starts transcription for an audio attachment chosen from the attachment menu. It acts only for
 * an OpenAttachmentMenuEvent with an audio MIME type and a loaded download state, and only while
 * the fragment is attached to an activity. Every other input returns silently, and the dispatcher
 * and tracking callback are never used.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.database.type.ResourceDownloadState
import com.evernote.util.MimeUtil
import com.obnevio.audiotranscribe.common.TranscribeType
import com.obnevio.audiotranscribe.controller.NoteTranscribeController
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object AudioTranscribeHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
            fragment: SuperNoteFragment?,
            dispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackAudioOptions: ((String) -> Unit)?
    ) {
        // The state is compared as a string against ResourceDownloadState.loaded.name; a null
        // fragment fails the == true check.
        if (ceEvent is OpenAttachmentMenuEvent && fragment?.isAttachedToActivity == true && MimeUtil.isAudio(ceEvent.mime) && ceEvent.state == ResourceDownloadState.loaded.name) {
            // The note guid, the note and the attachment hash from the event go to preTranscribe.
            NoteTranscribeController(fragment, TranscribeType.AUDIO_SUPER_NOTE.value)
                    .preTranscribe(fragment.getNoteGuid(), fragment.note, ceEvent.hash)
        }
    }
}
