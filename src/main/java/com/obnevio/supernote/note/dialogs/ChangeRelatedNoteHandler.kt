/*
 * For a LinkMenuEvent, reports a tracking key, parses the event's href as a Uri and reads a note
 * guid from it. It then opens note search on the fragment with that guid. Any other event,
 * including null, is ignored, and the dispatcher is unused.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.publicinterface.NoteLinkHelper
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object ChangeRelatedNoteHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
            fragment: SuperNoteFragment?,
            dispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackAssociateBlockOptions: ((String) -> Unit)?
    ) {
        if (ceEvent is LinkMenuEvent) {
            trackAssociateBlockOptions?.invoke("associatednotes_bottom_editor")
            val linkGuid = NoteLinkHelper.getGuidFromNoteLink(Uri.parse(ceEvent.href))
            // With a null fragment the tracking key is still sent, but no search opens.
            fragment?.startNoteSearchActivity(linkGuid)
        }
    }
}
