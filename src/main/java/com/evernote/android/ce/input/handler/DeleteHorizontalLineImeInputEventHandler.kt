package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder
import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.Type.BEGIN_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.END_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_COMPOSING_REGION
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import com.evernote.android.ce.input.keyboard.SupportedImeKeyboard
import kotlin.reflect.KClass

/**
 * Handles batch edits which delete a horizontal line (--- --- ---)
 */
class DeleteHorizontalLineImeInputEventHandler(
    @JvmField val contentHolder: EditorContentHolder
) : ImeInputEventHandler {
    override fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean = when (keyboard.toSupportedImeKeyboard()) {
        SupportedImeKeyboard.GBOARD -> handleEventsGboard(events, previousNestedHandler)
        else -> false
    }

    /**
     * This batch follows a DeleteCharImeInputEventHandler run, so no delete key is sent here. Only
     * the composing text is reset, and the method still returns true.
     */
    fun handleEventsGboard(
        events: List<ImeInputEvent>,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean {
        // check if events fits our requirements
        if (events.size != 3) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != SET_COMPOSING_REGION) return false
        if (events[2].type != END_BATCH_EDIT) return false

        // check if a region has been set
        if (events[1].first >= events[1].second) return false
        // Together with the check above, the region must be non-empty with a positive end: 0 to 3
        // passes, but 3 to 3 and 5 to 2 do not.
        if (events[1].second <= 0) return false

        // check if the previous handler was the handler for deleting a character
        if (previousNestedHandler != DeleteCharImeInputEventHandler::class) return false

        // check if the text before cursor is a new line

        val textBeforeCursor = contentHolder.getTextBeforeCursor(1)
        // An empty result means the cursor is at the start of the content, so there is no newline
        // to test.
        if(textBeforeCursor.length != 1) return false
        if(textBeforeCursor[0] != '\n') return false

        // make sure to reset the composing text to remove the horizontal line from the text
        contentHolder.resetComposingText()

        return true
    }
}
