/*
 * Fixed set of editor value queries, each a singleton whose name becomes the query sent through
 * QueryValueJsCommand.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.android.ce.event.messageId

/**
 * isSensitive defaults to false. Only Find and RteContent pass true.
 */
sealed class QueryValueCommand(name: String,
                               isSensitive: Boolean = false
) : CeCommand<QueryValueJsCommand>(name, isSensitive) {
    object Find : QueryValueCommand("find", true)
    object Count : QueryValueCommand("count")
    object Stats : QueryValueCommand("stats")
    /**
     * The name comes from the event class's messageId rather than a literal, so it stays the same
     * as that event's identifier.
     */
    object CreateTemplate : QueryValueCommand(CreateTemplateCeEvent::class.java.messageId())
    object RteContent : QueryValueCommand("rte.content", true)
    object CreateLink : QueryValueCommand("createlink")
    object InsertUnorderedList : QueryValueCommand("insertunorderedlist")
    object InsertOrderedList : QueryValueCommand("insertorderedlist")
}
