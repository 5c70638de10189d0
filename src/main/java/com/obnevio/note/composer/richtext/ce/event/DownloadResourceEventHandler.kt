/*
 * Forwards the resource hash from a download request to a SuperNoteFragment, which downloads that
 * resource.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.obnevio.supernote.note.SuperNoteFragment

class DownloadResourceEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is DownloadResourceEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        context.editNoteFragment.let {
            // With any other fragment the request is ignored, but the router still caches this
            // handler because canHandle accepted it.
            if(ceEvent is DownloadResourceEvent && it is SuperNoteFragment){
                it.downloadResource(ceEvent.hash)
            }
        }
    }
}
