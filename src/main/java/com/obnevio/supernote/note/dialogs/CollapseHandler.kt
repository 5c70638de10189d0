/*
 * Matches the four-argument handler type shared by the option handlers so Collapse can be built.
 * It takes no action and sends no tracking key for any input.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object CollapseHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
            fragment: SuperNoteFragment?,
            dispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackOptions: ((String) -> Unit)?
    ) {
        // Intentionally does nothing.
    }
}
