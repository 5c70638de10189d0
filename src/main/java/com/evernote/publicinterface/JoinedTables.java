/*
 * Holds ready-made SQL join expressions that callers place after FROM to query several tables as
 * one. Each constant is a plain string fixed when the class loads, with no shared mutable state.
 * The third one is assembled from qualified column names supplied by DatabaseTables, so it follows
 * whatever names those helpers return.
 */
package com.evernote.publicinterface;

public class JoinedTables {
    public static final String NOTES_WITH_NOTEBOOKS = "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";

    public static final String LINKED_NOTES_WITH_LNB = "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid";

    /**
     * Joins each message attachment to its message on both the message id and the thread id, then
     * joins the message sender to the identities row whose user_id matches, giving attachment,
     * message and sender columns in one result.
     */
    public static final String ATTACHMENTS_MSGS_AND_SENDER_IDENTITIES = new StringBuilder()
            .append("message_attachments")
            .append(" JOIN ")
            .append("messages")
            .append("   ON ")
            .append(DatabaseTables.MessageAttachmentsTable.messageId())
            .append("=")
            .append(DatabaseTables.MessagesTable.messageId())

            .append("   AND ")
            .append(DatabaseTables.MessageAttachmentsTable.messageThreadId())
            .append("=")
            .append(DatabaseTables.MessagesTable.messageThreadId())

            .append(" JOIN ")
            .append("identities")
            .append("   ON ")
            .append(DatabaseTables.MessagesTable.senderId())
            .append("=")
            .append("identities")
            .append(".")
            .append("user_id")
            .toString();
}
