/*
 * Tells a reset signal apart from a request to run a given editor command.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.javascript.commands.CeJsCommand

sealed class JsEvent {
    object Reset : JsEvent()
    data class ExecCommand(val command: CeJsCommand) : JsEvent()
}
