/*
 * Starts loading audio wave data for an attachment the editor asks about. It finds the note guid,
 * has the dispatcher query the resource by hash and reference, and in the query's callback hands
 * the first match, with the requested count, to the audio data manager.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetAudioWaveDataEvent
import timber.log.Timber

class GetAudioWaveDataCeEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is GetAudioWaveDataEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is GetAudioWaveDataEvent) {
            return
        }
        val noteGuid = context.editNoteFragment?.noteGuid
        // Without a fragment or guid there is no note to query, so the event is dropped after a
        // warning.
        if (noteGuid == null) {
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, null, "note guid is null.")
            }
            return
        }
        val dispatcher = context.dispatcher
        val event = ceEvent
        dispatcher.queryResource(noteGuid, event.hash, event.reference, true) { list ->
            val attachment = list.firstOrNull()
            // Only the first resource is used; an empty list means nothing is loaded yet, so just
            // a warning is logged.
            if (attachment == null) {
                if (Timber.isLoggable(Log.WARN, null)) {
                    Timber.rawLog(Log.WARN, null, null, "attachment is not loaded yet.")
                }
            } else {
                context.audioDataManager.addNewAudioWaveDataLoadRequest(event.count, attachment)
            }
        }
    }

    companion object {
        const val TAG = "GetAudioWaveDataCeEvent"
    }
}
