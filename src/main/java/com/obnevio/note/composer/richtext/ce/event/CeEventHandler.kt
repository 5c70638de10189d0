/*
 * canHandle picks which events a handler takes; handle acts on them and may throw JSONException.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import org.json.JSONException

interface CeEventHandler {
  fun canHandle(ceEvent: CeEvent): Boolean
  @kotlin.jvm.Throws(JSONException::class)
  fun handle(ceEvent: CeEvent, context: CeEventContext)
}
