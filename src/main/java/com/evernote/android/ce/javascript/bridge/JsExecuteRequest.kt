/*
 * Requests fed to JsCommandExecutor: one raw initialization script, which runs before any command
 * script.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.javascript.commands.CeJsCommand

sealed class JsExecuteRequest {
    data class Initialize(val initRequest: String) : JsExecuteRequest()
    data class Command(val command: CeJsCommand) : JsExecuteRequest()
}
