package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder
import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.Type.BEGIN_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.DELETE_SURROUNDING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.END_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.FINISH_COMPOSING_TEXT
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import com.evernote.android.ce.input.keyboard.SupportedImeKeyboard
import kotlin.reflect.KClass

/**
 * Handles batches left after an empty bullet point was deleted. Only Cheetah and Google Voice are
 * handled.
 */
class DeleteLastBulletImeInputEventHandler(
    @JvmField val contentHolder: EditorContentHolder
) : ImeInputEventHandler {
    override fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean = when (keyboard.toSupportedImeKeyboard()) {
        SupportedImeKeyboard.CHEETAH -> handleEventsCheetah(events)
        SupportedImeKeyboard.GOOGLE_VOICE -> handleEventsGoogleVoice(events)
        else -> false
    }

    /**
     * Cheetah's batch has two events and no END_BATCH_EDIT. A trailing END_BATCH_EDIT makes the
     * size check fail.
     */
    fun handleEventsCheetah(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 2) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != DELETE_SURROUNDING_TEXT) return false

        // only delete one single character before current cursor position
        if (events[1].first != 1 || events[1].second != 0) return false

        // check if empty bullet point has been deleted
        val textAfterBatchEditBeforeCursor = contentHolder.getTextBeforeCursor(10)
        // Up to 10 characters are read. Any text before the cursor rejects the batch, so this acts
        // only at the very start of the content.
        if (textAfterBatchEditBeforeCursor.isNotEmpty()) {
            return false
        }

        // delete one character before cursor
        return contentHolder.sendDeleteKeyEvent()
    }

    /**
     * Google Voice only finishes composing text here. No deletion parameters exist, so empty text
     * before the cursor is the only condition.
     */
    fun handleEventsGoogleVoice(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 3) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != FINISH_COMPOSING_TEXT) return false
        if (events[2].type != END_BATCH_EDIT) return false

        // check if empty bullet point has been deleted
        val textAfterBatchEditBeforeCursor = contentHolder.getTextBeforeCursor(10)
        if (textAfterBatchEditBeforeCursor.isNotEmpty()) {
            return false
        }

        // delete one character before cursor
        return contentHolder.sendDeleteKeyEvent()
    }
}
