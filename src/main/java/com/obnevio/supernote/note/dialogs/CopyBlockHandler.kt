/*
 * Handles the copy option in two stages. First it picks a tracking key from the kind of editor
 * event: bookmark, callout or code block, or an audio or video attachment. Then it performs the
 * copy. A LinkMenuEvent copies its href to the system clipboard as plain text labelled Note link.
 * Every other event, null included, asks the dispatcher to run queryCopy.
 */
package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeUtil
import com.evernote.util.SystemService
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.enums.BlockType
import com.obnevio.supernote.note.SuperNoteFragment

object CopyBlockHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
            fragment: SuperNoteFragment?,
            dispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackBlockOptions: ((String) -> Unit)?
    ) {
        if (ceEvent is BookmarkEvent) {
            trackBlockOptions?.invoke("bookmark_bottom_copy")
        } else if (ceEvent is ShowBlockMenuEvent) {
            val type = ceEvent.blockType
            // Only callout and code block types report a key; other block types are copied without
            // tracking.
            when (BlockType.getBlockType(type)) {
                BlockType.CALLOUT -> trackBlockOptions?.invoke("callout_bottom_copy")
                BlockType.CODE_BLOCK -> trackBlockOptions?.invoke("codeblock_bottom_copy")
                else -> {}
            }
        } else if (ceEvent is OpenAttachmentMenuEvent) {
            // Attachments that are neither audio nor video send no key but still reach queryCopy
            // below.
            if (MimeUtil.isAudio(ceEvent.mime)) {
                trackBlockOptions?.invoke("audio_buttom_click_copy")
            } else if (MimeUtil.isVideo(ceEvent.mime)) {
                trackBlockOptions?.invoke("video_bottom_copy")
            }
        }
        if (ceEvent is LinkMenuEvent) {
            trackBlockOptions?.invoke("associatednotes_bottom_copy")
            // runCatching swallows any clipboard exception, so a failed copy ends silently.
            runCatching {
                SystemService.clipboardManager(Evernote.getEvernoteApplicationContext()).setPrimaryClip(
                        ClipData.newPlainText("Note link", ceEvent.href)
                )
            }
        } else {
            // Does nothing when dispatcher is null.
            dispatcher?.queryCopy()
        }
    }
}
