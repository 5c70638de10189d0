package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder

/**
 * Provider of a list of [ImeInputEventHandler]
 *
 * This class is used to create instances of [ImeInputEventHandler]s which are needed to handle batch edits from [ImeInputEvent]
 */
interface ImeInputEventHandlerProvider {
    /**
     * Provides a list of [ImeInputEventHandler] used to handle edit batches
     */
    fun getImeInputEventHandlers(contentHolder: EditorContentHolder): List<ImeInputEventHandler>
}
