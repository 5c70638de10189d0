package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.ImeInputEvent
import com.evernote.android.ce.input.keyboard.ImeKeyboard
import kotlin.reflect.KClass

/**
 * Returning true stops the remaining handlers. The handlers here check the event count and types
 * first, and return false before touching the content holder.
 */
interface ImeInputEventHandler {
    /**
     * @param events The given events.
     * @param keyboard The currently used [ImeKeyboard].
     * @param previousNestedHandler The class of the previously executed nested handler for the specific [events]. Might be null if there was no previous handler or if the previous handler didn't call this method again.
     * @return Whether this [ImeInputEventHandler] successfully handled the given events and none of the other implemented [ImeInputEventHandler]s should be called.
     */
    fun handleEvents(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        previousNestedHandler: KClass<out ImeInputEventHandler>?
    ): Boolean
}
