package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder
import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.Type.BEGIN_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.DELETE_SURROUNDING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.END_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.FINISH_COMPOSING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_SELECTION
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import com.evernote.android.ce.input.keyboard.SupportedImeKeyboard
import kotlin.reflect.KClass

/**
 * Handles batch edits which delete a selection.
 */
class DeleteSelectionImeInputEventHandler(
    @JvmField val contentHolder: EditorContentHolder
) : ImeInputEventHandler {
    override fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean {
        if (handleEventsGeneric(events)) return true

        return when (keyboard.toSupportedImeKeyboard()) {
            SupportedImeKeyboard.GBOARD -> handleEventsGboard(events)
            else -> false
        }
    }

    /**
     * The selection must be collapsed to the cursor, followed by a deletion of text before it
     * only.
     */
    fun handleEventsGeneric(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 4) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != SET_SELECTION) return false
        if (events[2].type != DELETE_SURROUNDING_TEXT) return false
        if (events[3].type != END_BATCH_EDIT) return false

        // cursor at position 0 can't be right
        // also the selection must be collapsed to the cursor
        if(events[1].first == 0) return false
        if (events[1].first != events[1].second) return false

        // only text before the cursor is deleted
        if (events[2].first <= 0 || events[2].second > 0) return false

        val cursorPosition = events[1].first
        // For example, cursor 10 with 3 characters deleted before it gives selectionStart 7, so
        // deleteContent spans 7 to 10.
        val selectionStart = cursorPosition - events[2].first
        // The result of deleteContent decides whether the remaining handlers still run.
        return contentHolder.deleteContent(selectionStart, cursorPosition)
    }

    /**
     * Same checks as the generic form, with a FINISH_COMPOSING_TEXT between the deletion and the
     * end of the batch.
     */
    fun handleEventsGboard(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 5) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != SET_SELECTION) return false
        if (events[2].type != DELETE_SURROUNDING_TEXT) return false
        if (events[3].type != FINISH_COMPOSING_TEXT) return false
        if (events[4].type != END_BATCH_EDIT) return false

        // cursor at position 0 can't be right
        // also the selection must be collapsed to the cursor
        if(events[1].first == 0) return false
        if (events[1].first != events[1].second) return false

        // only text before the cursor is deleted
        if (events[2].first <= 0 || events[2].second > 0) return false

        val cursorPosition = events[1].first
        // Same arithmetic: cursor 5 with 1 character deleted before it gives start 4.
        val selectionStart = cursorPosition - events[2].first
        return contentHolder.deleteContent(selectionStart, cursorPosition)
    }
}
