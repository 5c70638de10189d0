/*
 * Reacts to the editor finishing setup or loading content. It re-checks whether the
 * create-template command is enabled and updates the fragment that hosts the editor.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.supernote.note.SuperNoteFragment

class ContentReadyEventHandler : CeEventHandler {

    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is SetupDoneCeEvent || ceEvent is ContentLoadedCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        // The answer arrives in a callback. The toolbar is refreshed only when the stored flag
        // flips, for example from false to true.
        context.bridge?.queryCommandEnabled(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE), true) { enabled ->
            val changed = context.createTemplateEnabled != enabled
            context.createTemplateEnabled = enabled
            if (changed) {
                context.editNoteFragment?.refreshToolbar()
            }
        }
        context.editNoteFragment.let {
            // A null or other fragment type matches neither branch. A SuperNoteFragment reloads
            // its note only on setup done, while a MindMapFragment is reactivated on both events.
            when(it){
                is SuperNoteFragment -> {
                    if(ceEvent is SetupDoneCeEvent){
                        it.reloadCurrentExistingNote()
                    }
                }
                is MindMapFragment -> {
                    it.reactiveEditorWhenContentReady()
                }
            }
        }

    }

}
