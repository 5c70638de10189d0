/*
 * Messages in the bridge: an editor event, a notification with its string data, or a callback that
 * answers a command by id.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification

sealed class JsRequest {
    data class CeJsEvent(val event: CeEvent) : JsRequest()
    data class CeNotificationRequest(val ceNotification: CeNotification, val data: String) : JsRequest()
    /**
     * Each callback carries the numeric id that pairs it with its command, plus a typed response;
     * ExecuteCommandCallback has no response and always passes null.
     */
    sealed class CommandCallback<T>(val id: Int, val response: T?) : JsRequest() {
        class QueryEnabledCommandCallback(id: Int, enabled: Boolean) : CommandCallback<Boolean>(id, enabled)
        class QueryStateCommandCallback(id: Int, state: Boolean) : CommandCallback<Boolean>(id, state)
        class QueryValueCommandCallback(id: Int, response: String) : CommandCallback<String>(id, response)
        class ExecuteCommandCallback(id: Int) : CommandCallback<Unit>(id, null)
    }
}
