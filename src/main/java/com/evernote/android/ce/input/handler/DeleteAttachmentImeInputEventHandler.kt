/*
 * Recognizes a five-event batch edit from Google Voice and answers it with a single delete key
 * event, while every other keyboard is declined at once. handleEvents maps the keyboard and routes
 * only Google Voice to handleEventsGoogleVoice. That method checks the event types in order,
 * requires a one-position composing region and checks the composing text before deleting.
 */
package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder
import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.ImeInputEvent.Type.BEGIN_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.END_BATCH_EDIT
import com.evernote.android.ce.input.ImeInputEvent.Type.FINISH_COMPOSING_TEXT
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_COMPOSING_REGION
import com.evernote.android.ce.input.ImeInputEvent.Type.SET_COMPOSING_TEXT
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import com.evernote.android.ce.input.keyboard.SupportedImeKeyboard
import kotlin.reflect.KClass

/**
 * Handles batch edits where an attachment is deleted.
 */
class DeleteAttachmentImeInputEventHandler(
    @JvmField val contentHolder: EditorContentHolder
) : ImeInputEventHandler {
    override fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean = when (keyboard.toSupportedImeKeyboard()) {
        SupportedImeKeyboard.GOOGLE_VOICE -> handleEventsGoogleVoice(events)
        else -> false
    }

    fun handleEventsGoogleVoice(events: List<ImeInputEvent>): Boolean {
        // check if events fits our requirements
        if (events.size != 5) return false
        if (events[0].type != BEGIN_BATCH_EDIT) return false
        if (events[1].type != FINISH_COMPOSING_TEXT) return false
        if (events[2].type != SET_COMPOSING_REGION) return false
        if (events[3].type != SET_COMPOSING_TEXT) return false
        if (events[4].type != END_BATCH_EDIT) return false

        // The composing region must span exactly one position: first 7 with second 8 passes, but 7
        // to 9 is declined.
        if (events[2].first + 1 != events[2].second) return false
        val text = events[3].text
        // Declined only when the text is non-empty and its first value is 1, so null or empty text
        // passes whatever first is.
        if (!text.isNullOrEmpty() && events[3].first == 1) return false

        // delete char before cursor
        return contentHolder.sendDeleteKeyEvent()
    }
}
