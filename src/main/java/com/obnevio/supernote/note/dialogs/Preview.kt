/*
 * Opens what the event points at, through the fragment: a link's href, an attachment's url with
 * its mime type, or a bookmark's url. Other event types and a null fragment do nothing, and the
 * dispatcher is not used.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.everconnection.R

internal object Preview : OptionOperation(R.string.preview, { fragment, _, ceEvent, trackEventParam ->
    when(ceEvent){
        is LinkMenuEvent -> {
            trackEventParam?.invoke("associatednotes_bottom_preview")
            fragment?.onOpenLink(ceEvent.href)
        }
        is OpenAttachmentMenuEvent -> {
            // Attachments report a key only when the mime type is video; other attachments open
            // without one.
            if (MimeUtil.isVideo(ceEvent.mime) && trackEventParam != null) {
                trackEventParam.invoke("video_bottom_preview")
            }
            fragment?.viewAttachment(Uri.parse(ceEvent.url), ceEvent.mime)
        }
        is BookmarkEvent -> {
            trackEventParam?.invoke("bookmark_bottom_preview")
            fragment?.onOpenLink(ceEvent.url)
        }
    }
})
