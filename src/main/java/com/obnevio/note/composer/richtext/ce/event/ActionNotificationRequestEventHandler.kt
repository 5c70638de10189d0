/*
 * Posts action notification requests to the handler, so showRequest runs on that handler's thread;
 * with no handler or pipeline nothing happens.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent

class ActionNotificationRequestEventHandler : CeEventHandler {
  override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ActionNotificationRequest
  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is ActionNotificationRequest) {
      context.handler?.post {
        context.actionNotificationPipeline?.showRequest(ceEvent)
      }
    }
  }
}
