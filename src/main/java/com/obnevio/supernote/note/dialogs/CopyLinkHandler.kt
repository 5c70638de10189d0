/*
 * For a BookmarkEvent, reports a tracking key and puts the bookmark's url on the system clipboard
 * as plain text labelled Bookmark link. Any other event, or null, does nothing. No runCatching
 * wraps the clipboard call here, unlike CopyBlockHandler's link branch, so any exception reaches
 * the caller.
 */
package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.util.SystemService
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object CopyLinkHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
            fragment: SuperNoteFragment?,
            dispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackBookmarkOptions: ((String) -> Unit)?
    ) {
        if (ceEvent is BookmarkEvent) {
            trackBookmarkOptions?.invoke("bookmark_bottom_copylink")
            SystemService.clipboardManager(Evernote.getEvernoteApplicationContext()).setPrimaryClip(
                    ClipData.newPlainText("Bookmark link", ceEvent.url)
            )
        }
    }
}
