/*
 * Lists the commands whose enabled state can be queried. Each name also appears in ExecCommand,
 * and only the name is passed to CeCommand.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.android.ce.event.messageId

sealed class QueryEnabledCommand(name: String) : CeCommand<QueryEnabledJsCommand>(name) {

    object CreateTemplate : QueryEnabledCommand(messageId<CreateTemplateCeEvent>())
    object InsertHorizontalRule : QueryEnabledCommand("inserthorizontalrule")
    object Resources : QueryEnabledCommand("resources")
    object DarkMode : QueryEnabledCommand("darkmode")
}
