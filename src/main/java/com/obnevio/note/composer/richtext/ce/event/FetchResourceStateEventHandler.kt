/*
 * Passes the editor's resource-state request, keyed by the event's hash, to
 * SuperNoteFragment.fetchResourceStatus.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FetchResourceStateEvent
import com.obnevio.supernote.note.SuperNoteFragment
import org.json.JSONException

class FetchResourceStateEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is FetchResourceStateEvent

    @Throws(JSONException::class)
    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is FetchResourceStateEvent) {
            // A missing fragment or any other fragment type makes the event a no-op.
            if (context.editNoteFragment is SuperNoteFragment) {
                context.editNoteFragment
                    .fetchResourceStatus(ceEvent.hash)
            }
        }
    }
}
