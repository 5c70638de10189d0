/*
 * Renames an attachment. For an attachment event it reports an audio or video tracking key, then
 * asks the fragment to show its rename dialog with the attachment's hash, reference and filename.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.everconnection.R

internal object Rename : OptionOperation(R.string.rename, { fragment, _, ceEvent, trackEventParam ->
    when (ceEvent) {
        is OpenAttachmentMenuEvent -> {
            when {
                MimeUtil.isAudio(ceEvent.mime) -> trackEventParam?.invoke("audio_buttom_click_rename")
                MimeUtil.isVideo(ceEvent.mime) -> trackEventParam?.invoke("video_bottom_rename")
            }

            // Any Throwable from showing the dialog is dropped, so the option menu still closes
            // with no error shown.
            try {
                fragment?.showRenameAttachmentDialog(ceEvent.hash, ceEvent.reference, ceEvent.filename)
            } catch (ignored: Throwable) {
            }

        }
    }
})
