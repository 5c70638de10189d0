/*
 * Forwards content-changed events to the context's listener. The call is posted through
 * context.handler, so it runs later on that handler's thread rather than during dispatch. If the
 * handler or the listener is null, the event is dropped.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import timber.log.Timber

class ContentChangedCeEventHandler : CeEventHandler{
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ContentChangedCeEvent


    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if(ceEvent is ContentChangedCeEvent){
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "ContentChangedCeEventHandler contentChanged params is: ${ceEvent.module}")
            }
            context.handler?.post {
                context.contentChangedEventListener?.onContentChanged(ceEvent)
            }
        }
    }

}
