/*
 * Fixed set of editor state queries: each singleton carries the command name that its
 * QueryStateJsCommand sends to the editor, covering formatting, resources and undo/redo.
 */
package com.evernote.android.ce.javascript.commands

sealed class QueryStateCommand(name: String) : CeCommand<QueryStateJsCommand>(name) {
    object Bold : QueryStateCommand("bold")
    object Italic : QueryStateCommand("italic")
    object Superscript : QueryStateCommand("superscript")
    object Subscript : QueryStateCommand("subscript")
    object Resources : QueryStateCommand("resources")
    object Undo : QueryStateCommand("content.undo")
    object Redo : QueryStateCommand("content.redo")
}
