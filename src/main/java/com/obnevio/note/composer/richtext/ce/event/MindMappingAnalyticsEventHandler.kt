/*
 * Reports a mind-map analytics event, copying the editor event's action, label and category and
 * tagging it with the current note's id as a custom dimension.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMappingAnalyticsEvent
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.obnevio.mindmap.analytics.MindMapAnalytics

class MindMappingAnalyticsEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent) = ceEvent is MindMappingAnalyticsEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is MindMappingAnalyticsEvent) {
            return
        }

        MindMapAnalytics.mindMapAnalytics(ceEvent.action) {
            label = ceEvent.label
            category = ceEvent.category
            // With no fragment or guid the note id dimension is still sent, as an empty string.
            custom(GoogleAnalyticsDimension.NOTE_ID to (context.editNoteFragment?.noteGuid ?: ""))
        }
    }
}
