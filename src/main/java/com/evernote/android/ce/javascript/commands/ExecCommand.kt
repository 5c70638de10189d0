/*
 * Defines the fixed set of editor commands that can be run by name in the web editor, one
 * singleton per command, each holding its command string and a sensitivity flag. The type
 * parameter ties every command to ExecJsCommand, which turns a command and its data into script.
 * Because the class is sealed, a `when` over it can be exhaustive. Most names are literal strings,
 * some with dotted prefixes such as "rte." or "richlinks.", while five take their name from
 * messageId of an event or response type.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.messageId

@Suppress("UnnecessaryVariable")
sealed class ExecCommand(name: String, isSensitive: Boolean = false) : CeCommand<ExecJsCommand>(name, isSensitive) {

    object Accentuate : ExecCommand("accentuate", isSensitive = true)
    object ActivateApp : ExecCommand("activateapp")
    object Active : ExecCommand("content.active")
    object AuthToken : ExecCommand("authtoken", isSensitive = true)
    object Bold : ExecCommand("bold")
    object CachedData : ExecCommand("richlinks.cacheddata", isSensitive = true)
    object RteChanges : ExecCommand("rte.changes")
    object RteContent : ExecCommand("rte.content", isSensitive = true)
    object CreateLink : ExecCommand("createlink", isSensitive = true)
    /**
     * The name comes from messageId of CreateTemplateCeEvent rather than a literal, so it follows
     * that event type; QueryEnabledCommand.CreateTemplate derives its name the same way, keeping
     * the two in step.
     */
    object CreateTemplate : ExecCommand(messageId<CreateTemplateCeEvent>())
    object Crypt : ExecCommand("crypt", isSensitive = true)
    object Delete : ExecCommand("rte.delete")
    object Editable : ExecCommand("editable")
    object Find : ExecCommand("find", isSensitive = true)
    object Focus : ExecCommand("focus")
    object RteFocus : ExecCommand("rte.focus")
    object FontSize : ExecCommand("fontsize")
    object FontName : ExecCommand("fontname")
    object Highlight : ExecCommand("highlight")
    object Indent : ExecCommand("indent")
    object InsertHtml : ExecCommand("inserthtml", isSensitive = true)
    /**
     * The same string also names an object in QueryEnabledCommand, so this command can be both run
     * and queried for its enabled state as separate objects.
     */
    object InsertHorizontalRule : ExecCommand("inserthorizontalrule")
    object InsertOrderedList : ExecCommand("insertorderedlist")
    object InsertParagraph : ExecCommand("insertparagraph")
    object InsertTodo : ExecCommand("inserttodo")
    object InsertUnorderedList : ExecCommand("insertunorderedlist")
    object Italic : ExecCommand("italic")
    object Margin : ExecCommand("margin")
    object OptionSelected : ExecCommand("richlinks.optionselected")
    object Outdent : ExecCommand("outdent")
    object Paste : ExecCommand("paste", isSensitive = true)
    object Redo : ExecCommand("content.redo")
    object Resources : ExecCommand("resources")
    object RichlinksRefresh : ExecCommand("richlinks.refresh")
    object SimpleText : ExecCommand("simpletext", isSensitive = true)
    object StrikeThrough : ExecCommand("strikethrough")
    object Subscript : ExecCommand("subscript")
    object Superscript : ExecCommand("superscript")
    object Underline : ExecCommand("underline")
    object Undo : ExecCommand("content.undo")
    object Note : ExecCommand("note", isSensitive = true)
    object RteInsertText : ExecCommand("rte.inserttext", isSensitive = true)
    object Blur : ExecCommand("rte.blur")
    object CreateDriveLink : ExecCommand("google-drive.createdrivelink", isSensitive = true)
    /**
     * Each Resolve object derives its name from one response type through messageId, so each kind
     * of response has its own command.
     */
    object ResolveOptionsPopup : ExecCommand(messageId<OptionsPopupResponse>())
    object ResolveFormDialog : ExecCommand(messageId<FormDialogResponse>())
    object ResolveActionNotification : ExecCommand(messageId<ActionNotificationResponse>())
    object ResolveConfirmAlert : ExecCommand(messageId<ConfirmAlertResponse>())
    object Enml : ExecCommand("enml", isSensitive = true)
    object Env : ExecCommand("env")
    object DarkMode : ExecCommand("darkmode")
}
