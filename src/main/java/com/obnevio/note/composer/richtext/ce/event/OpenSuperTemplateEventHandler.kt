/*
 * Opens the supernote template gallery for the note being edited when an OpenSuperTemplateEvent
 * arrives, after logging an analytics event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.tracker.GATracker
import com.evernote.ui.templates.gallery.TemplateGalleryActivity

class OpenSuperTemplateEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is OpenSuperTemplateEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is OpenSuperTemplateEvent) {
            // runCatching keeps a tracking failure from stopping the gallery launch.
            runCatching {
                GATracker.trackEvent("s_Templates", "click_yx_templates_entrance", "click_uno_nullnote")
            }
            // The !! throws if the context has no edit fragment, while a null note or notebook
            // guid is passed on as an empty string.
            val fragment = context.editNoteFragment!!
            val guid = fragment.noteGuid ?: ""
            val bookGuid = fragment.notebookGuid ?: ""
            TemplateGalleryActivity.launchSupernoteTemplates(
                fragment, guid, bookGuid, fragment.coSpaceId,
                fragment.coSpaceNotebookId, fragment.isNewNote, true, fragment.isLinked
            )
        }
    }
}
