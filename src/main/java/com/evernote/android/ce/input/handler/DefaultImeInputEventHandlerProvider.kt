/*
 * Supplies the default handler set: each call creates one new instance of each of five handlers,
 * all sharing the contentHolder passed in.
 */
package com.evernote.android.ce.input.handler

import com.evernote.android.ce.input.EditorContentHolder

/**
 * Default implementation of [ImeInputEventHandlerProvider] which provides one instance of each of its
 * [ImeInputEventHandler]s
 */
object DefaultImeInputEventHandlerProvider : ImeInputEventHandlerProvider {
    override fun getImeInputEventHandlers(contentHolder: EditorContentHolder): List<ImeInputEventHandler> {
        // Because a fresh list is built per call, separate calls share only the contentHolder,
        // never handler instances.
        return listOf(
            DeleteSelectionImeInputEventHandler(contentHolder),
            DeleteCharImeInputEventHandler(contentHolder),
            ComposingTextImeInputEventHandler(contentHolder),
            DeleteLastBulletImeInputEventHandler(contentHolder),
            DeleteAttachmentImeInputEventHandler(contentHolder)
        )
    }
}
