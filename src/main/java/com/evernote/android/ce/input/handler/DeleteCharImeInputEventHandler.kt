package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder
import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.Type.BEGIN_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.DELETE_SURROUNDING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.END_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.FINISH_COMPOSING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_COMPOSING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_SELECTION
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import com.evernote.android.ce.input.keyboard.SupportedImeKeyboard
import kotlin.reflect.KClass

/**
 * Handles batch edits which delete a single character.
 */
class DeleteCharImeInputEventHandler(
    @JvmField val contentHolder: EditorContentHolder
) : ImeInputEventHandler {
    override fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean {
        // The generic pattern is tried for every keyboard before the keyboard-specific variants.
        if (handleEventsGeneric(events)) return true

        return when (keyboard.toSupportedImeKeyboard()) {
            // Gboard sends a four- or five-event form. The four-event one is tried first, and the
            // second runs only if it fails.
            SupportedImeKeyboard.GBOARD -> handleEventsGboard1(events) || handleEventsGboard2(events)
            SupportedImeKeyboard.GO_KEYBOARD,
            SupportedImeKeyboard.KIKA -> handleEventsGoAndKikaKeyboard1(events)
            else -> false
        }
    }

    /**
     * Matches a bare DELETE_SURROUNDING_TEXT of one character before the cursor, wrapped in a
     * batch.
     */
    fun handleEventsGeneric(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 3) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != DELETE_SURROUNDING_TEXT) return false
        if (events[2].type != END_BATCH_EDIT) return false

        // only delete one single character before current cursor position
        if (events[1].first != 1 || events[1].second != 0) return false

        // delete text before cursor
        return contentHolder.sendDeleteKeyEvent()
    }

    /**
     * Like the generic form, but Gboard finishes the composing text before deleting.
     */
    fun handleEventsGboard1(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 4) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != FINISH_COMPOSING_TEXT) return false
        if (events[2].type != DELETE_SURROUNDING_TEXT) return false
        if (events[3].type != END_BATCH_EDIT) return false

        // only delete one single character before current cursor position
        if (events[2].first != 1 || events[2].second != 0) return false

        // delete text before cursor
        return contentHolder.sendDeleteKeyEvent()
    }

    /**
     * Like the four-event Gboard form, with a SET_SELECTION after the deletion.
     */
    fun handleEventsGboard2(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 5) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != FINISH_COMPOSING_TEXT) return false
        if (events[2].type != DELETE_SURROUNDING_TEXT) return false
        if (events[3].type != SET_SELECTION) return false
        if (events[4].type != END_BATCH_EDIT) return false

        // only delete one single character before current cursor position
        if (events[2].first != 1 || events[2].second != 0) return false
        // A selection whose start differs from its end is a range, not a single-character
        // deletion.
        if (events[3].first != events[3].second) return false

        // delete text before cursor
        return contentHolder.sendDeleteKeyEvent()
    }

    /**
     * Only the first DELETE_SURROUNDING_TEXT is checked; the second one and the composing text are
     * not.
     */
    fun handleEventsGoAndKikaKeyboard1(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 5) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != DELETE_SURROUNDING_TEXT) return false
        if (events[2].type != DELETE_SURROUNDING_TEXT) return false
        if (events[3].type != SET_COMPOSING_TEXT) return false
        if (events[4].type != END_BATCH_EDIT) return false

        // only delete one single character before current cursor position
        if (events[1].first != 1 || events[1].second != 0) return false

        // delete text before cursor, reset composing text is needed
        contentHolder.resetComposingText()
        // The composing text is reset before the delete key event. Only the delete's result is
        // returned.
        return contentHolder.sendDeleteKeyEvent()
    }
}
