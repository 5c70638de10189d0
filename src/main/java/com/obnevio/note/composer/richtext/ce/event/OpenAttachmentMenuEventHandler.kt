/*
 * Picks which option dialog to show for an attachment in the note, based on its mime type, and
 * opens it on the SuperNoteFragment with the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.audiotranscribe.controller.TranscribeController
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.Options

class OpenAttachmentMenuEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is OpenAttachmentMenuEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is OpenAttachmentMenuEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                // Default for any attachment that is neither audio nor video.
                var options = Options.ATTACHMENT_IN_NOTE
                // Audio is checked before video, so a mime matching both gets audio options.
                if (MimeUtil.isAudio(ceEvent.mime)) {
                    // Audio gets the transcribe variant only while TranscribeController reports
                    // transcription as visible, otherwise plain AUDIO.
                    options = if (TranscribeController.isAudioTranscribeVisible()) {
                        Options.AUDIO_TRANSCRIBE
                    } else {
                        Options.AUDIO
                    }
                } else if (MimeUtil.isVideo(ceEvent.mime)) {
                    options = Options.VIDEO
                }
                // The event goes along so the dialog can act on the chosen attachment.
                context.editNoteFragment.showOptionDialog(options, ceEvent)
            }
        }
    }
}
