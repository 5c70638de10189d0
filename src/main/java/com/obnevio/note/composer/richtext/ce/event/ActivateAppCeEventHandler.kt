/*
 * Routes app-activation events: the template manager app opens templates on the fragment, while
 * the CE app has its payload parsed into a message and sent to the dispatcher. Other apps, or a
 * missing payload, parser or message, are ignored.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent

class ActivateAppCeEventHandler : CeEventHandler {
  override fun canHandle(ceEvent: CeEvent): Boolean {
    return ceEvent is ActivateAppCeEvent
  }

  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is ActivateAppCeEvent) {
      if (ceEvent.app == CeApp.TEMPLATE_MANAGER) {
        context.editNoteFragment?.launchTemplates()
      } else if (ceEvent.app == CeApp.CE) {
        ceEvent.payload?.let { payload ->
          context.eventParser?.toMessage(payload)?.let { message ->
            context.dispatcher.activeApp(message)
          }
        }
      }
    }
  }
}
