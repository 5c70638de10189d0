package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder
import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.Type.BEGIN_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.END_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_COMPOSING_TEXT
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import kotlin.reflect.KClass

/**
 * Handles batch edits which set an empty composing text (compared to the text before cursor)
 */
class ComposingTextImeInputEventHandler(
    @JvmField val contentHolder: EditorContentHolder
) : ImeInputEventHandler {
    override fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean = handleEventsGeneric(events)

    /**
     * Matches exactly BEGIN_BATCH_EDIT, SET_COMPOSING_TEXT and END_BATCH_EDIT; any other size or
     * order falls through to the next handler.
     */
    fun handleEventsGeneric(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 3) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != SET_COMPOSING_TEXT) return false
        if (events[2].type != END_BATCH_EDIT) return false

        // only an empty composing text with cursor position 1 is handled
        val composingText = events[1].text
        if (events[1].first != 1 || composingText == null || composingText.length > 0) return false

        // if the text before cursor starts with composing text, delete one character
        val length = composingText.length + 1
        val textBeforeCursor = contentHolder.getTextBeforeCursor(length)
        if (length == textBeforeCursor.length && textBeforeCursor.startsWith(composingText)) {
            contentHolder.sendDeleteKeyEvent()
            return true
        }

        return false
    }
}
