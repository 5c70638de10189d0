/*
 * Deletes the block at the event's pos through the dispatcher, after reporting a tracking key. The
 * key is chosen by event type and, for attachments, by mime type. Other event types delete
 * nothing, and with a null dispatcher nothing is deleted even though the dialog still closes.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.everconnection.R
import com.obnevio.supernote.enums.BlockType

internal object RemoveBlock : OptionOperation(R.string.remove_block, { fragment, ceCommandDispatcher, ceEvent, trackEventParam ->
    when (ceEvent) {
        is OpenAttachmentMenuEvent -> {
            when {
                // Audio is checked before video. A mime type that is neither gets no key, but the
                // block is still deleted.
                MimeUtil.isAudio(ceEvent.mime) -> {
                    trackEventParam?.invoke("audio_buttom_click_delete")
                }
                MimeUtil.isVideo(ceEvent.mime) -> {
                    trackEventParam?.invoke("video_bottom_delete")
                }
            }
            ceCommandDispatcher?.deleteSupernoteBlock(ceEvent.pos)
        }
        is BookmarkEvent -> {
            trackEventParam?.invoke("bookmark_bottom_delete")
            ceCommandDispatcher?.deleteSupernoteBlock(ceEvent.pos)
        }
        is ShowBlockMenuEvent -> {
            // Only callout and code blocks report a key; every other block type is removed without
            // one.
            when(BlockType.getBlockType(ceEvent.blockType)) {
                BlockType.CALLOUT -> trackEventParam?.invoke("callout_bottom_delete")
                BlockType.CODE_BLOCK -> trackEventParam?.invoke("codeblock_bottom_delete")
                else -> {}
            }
            ceCommandDispatcher?.deleteSupernoteBlock(ceEvent.pos)
        }
    }
})
