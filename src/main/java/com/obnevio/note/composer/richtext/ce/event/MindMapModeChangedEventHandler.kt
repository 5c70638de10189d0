/*
 * Saves the mind-map display mode the editor reports for the current note through MindmapHelper,
 * using the context's account; with no fragment or note guid nothing is stored.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.MindmapHelper
import com.obnevio.mindmap.MindmapMode

class MindMapModeChangedEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = false

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is MindMapModeChangedEvent) {
            return
        }
        val noteGuid = context.editNoteFragment?.noteGuid ?: return
        // Only a case-insensitive "mindmap" gives MIND: "MindMap" maps to MIND, while "outline",
        // any other text or null maps to OUTLINE.
        val mode = MindmapMode.OUTLINE.takeIf { !"mindmap".equals(ceEvent.mode, true) } ?: MindmapMode.MIND
        MindmapHelper.setMindmapMode(context.context, context.account, noteGuid, mode)
    }
}
