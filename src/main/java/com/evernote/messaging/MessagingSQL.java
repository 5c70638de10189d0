/*
 * Holds the SQL text for a local messaging store as string constants, most with ? parameters for
 * the caller to bind. A base query merges message rows and thread-change rows into one
 * eight-column shape, and the recent-thread queries wrap it, carrying tokens such as
 * %WHERE_APPEND% or IN_OR_NOT_IN that String.replace fills when the class loads. Static fields are
 * initialised in declaration order, so each composed string must come after the non-constant
 * fields it reads, or it would splice in "null". Composed strings are built once, so later edits
 * to a source field never reach them.
 */
package com.evernote.messaging;

import com.evernote.edam.messagestore.MessageAttachmentType;

/**
 * Every blocked test here counts identities.blocked = 1 as blocked and any other value, or NULL,
 * as not blocked; since NULL <> 1 is not true in SQL, each check is written as blocked <> 1 OR
 * blocked IS NULL.
 */
public class MessagingSQL
{
    public static String DESTINATION_THREAD_ID_PREFIX = "D";
    /**
     * Token marking where the recent-thread queries test thread membership in the blocked-thread
     * subquery. That subquery keeps a thread when its distinct blocked participants plus one equal
     * its participant count: with 3 participants and 2 blocked, 2+1=3 and it is kept, while with 1
     * blocked, 1+1=2 and it is not. The queries below copy this value at load, so reassigning the
     * field later changes none of them.
     */
    public static String IN_OR_NOT_IN = "%IN_OR_NOT_IN%";
    public static String OUTBOUND_THREAD_ID_PREFIX = "O";

    /**
     * Messages and message thread changes merged into one table.
     * %MESSAGE_WHERE_APPEND% is a where clause applied to the messages, or empty ("").
     */
    public static final String MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE_BASE = "SELECT inner_mt.message_id,inner_mt.message_thread_id,inner_mt.sender_id,inner_mt.sent_at," +
            "inner_mt.message_body,NULL AS change_type,NULL AS identity_id,NULL AS string_value FROM messages inner_mt %MESSAGE_WHERE_APPEND%" +
            " UNION ALL SELECT inner_mtc.id AS message_id,inner_mtc.message_thread_id AS message_thread_id,inner_mtc.changed_by_user_id AS sender_id," +
            "inner_mtc.changed_at AS sent_at,NULL AS message_body,inner_mtc.change_type,inner_mtc.identity_id,inner_mtc.string_value FROM message_thread_changes inner_mtc";

    //query to grab all blocked threads
    public static final String NEGATED_GET_BLOCKED_OR_UNBLOCKED_THREADS_QUERY = "SELECT mtp.message_thread_id FROM " +
            "message_thread_participants mtp INNER JOIN identities itt ON " +
            "itt.identity_id"
            + " = mtp.participant_id AND (itt.blocked = 1)" +
            " GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1)"
            + " = " +
            "(SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants." +
            "message_thread_id = mtp.message_thread_id)";

    //query to grab all threads whose other participants are all blocked
    public static final String NEGATED_UNBLOCKED_THREADS_QUERY = "SELECT mtp.message_thread_id FROM " +
            "message_thread_participants mtp, identities itt WHERE (itt.blocked = 1) AND " +
            "itt.identity_id"
            + " = mtp.participant_id" +
            " GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1)"
            + " = " +
            " (SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants." +
            "message_thread_id = mtp.message_thread_id)";

    //exclude messages that were resharing something
    public static final String MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE_RESHARE_EXCLUDED = MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE_BASE.replace("%MESSAGE_WHERE_APPEND%","WHERE inner_mt.reshare_message=0");

    /**
     * Recent threads whose other participants are all blocked.
     * Placeholders: %SELECT_APPEND%, %WHERE_APPEND%, %HAVING% and %IN_OR_NOT_IN%; each can be set to empty ("").
     */
    public static final String RECENT_THREADS_QUERY_ALL_BLOCKED_STR =
            " SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,mtt.local_last_read_message_id," +
            "mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,mt.change_type,mt.string_value,mt.identity_id,MAX(mt.message_id) AS max_unblocked_unread_message_id %SELECT_APPEND% FROM " +
            "message_threads mtt LEFT JOIN (" + MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE_RESHARE_EXCLUDED + ") AS mt ON mtt." +
            "message_thread_id=mt.message_thread_id WHERE mtt.message_thread_id " + IN_OR_NOT_IN + " ("
            + NEGATED_GET_BLOCKED_OR_UNBLOCKED_THREADS_QUERY + ") %WHERE_APPEND%" +
            //no message from an unblocked user
            " AND NOT EXISTS (SELECT 1 FROM messages mt INNER JOIN " +
            "identities itt ON  " + "(itt.blocked"
            + " <> 1 OR itt.blocked IS NULL)" + " AND mt."
            + "message_thread_id" +
            " = mtt.message_thread_id AND itt.user_id"
            + " = mt.sender_id LIMIT 1)" +
            //no thread change from an unblocked user
            " AND NOT EXISTS (SELECT 1 FROM message_thread_changes mtc INNER JOIN " +
            "identities itt ON  " + "(itt.blocked"
            + " <> 1 OR itt.blocked IS NULL)" + " AND mtc."
            + "message_thread_id" +
            " = mtt.message_thread_id AND itt.user_id"
            + " = mtc.changed_by_user_id LIMIT 1)"
            + " GROUP BY mtt.message_thread_id %HAVING%";

    /**
     * Recent threads with at least one unblocked participant.
     * Placeholders: %SELECT_APPEND%, %FROM_APPEND%, %WHERE_APPEND%, %HAVING% and %IN_OR_NOT_IN%; each can be set to empty ("").
     */
    public static final String RECENT_THREADS_QUERY_AT_LEAST_ONE_UNBLOCKED_STR =
            "SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,mtt.local_last_read_message_id," +
            "mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,mt.change_type,mt.string_value,mt.identity_id,MAX(mt.message_id) AS max_unblocked_unread_message_id %SELECT_APPEND% FROM " +
            "message_threads mtt LEFT JOIN (" + MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE_RESHARE_EXCLUDED + ") AS mt ON mtt." +
            "message_thread_id=mt.message_thread_id INNER JOIN identities it ON it.user_id = mt.sender_id %FROM_APPEND% WHERE (it." +
            "blocked <> 1 OR it.blocked"
            + " IS NULL) AND mtt.message_thread_id " + IN_OR_NOT_IN + " ("
            + NEGATED_GET_BLOCKED_OR_UNBLOCKED_THREADS_QUERY + ") %WHERE_APPEND%"
            + " GROUP BY mtt.message_thread_id %HAVING%";

    /**
     * This query will get all of the most recent thread information and the most recent messages for the associated thread.
     * The %ORDER_BY% field is the order clause, or empty ("").
     * Replacing %IN_OR_NOT_IN% with IN selects the blocked threads, with NOT IN the unblocked threads.
     */
    public static final String RECENT_THREADS_QUERY_STR_BASE = RECENT_THREADS_QUERY_AT_LEAST_ONE_UNBLOCKED_STR + " UNION ALL"
            + RECENT_THREADS_QUERY_ALL_BLOCKED_STR + " %ORDER_BY%";

    /**
     * With IN, both union halves keep only threads whose participants, all but one, are blocked.
     * The first half joins each row to its sender's identity and keeps non-blocked senders; the
     * second keeps threads with no message or change from a non-blocked user. String.replace
     * changes every occurrence, so one call sets the token in both halves, and every other
     * placeholder is emptied. The ORDER BY follows the last half, so it sorts the whole union,
     * highest max_unblocked_unread_message_id first.
     */
    public static final String RECENT_BLOCKED_THREADS_QUERY_STR = RECENT_THREADS_QUERY_STR_BASE.replace(
            IN_OR_NOT_IN, " IN").replace("%WHERE_APPEND%","").replace("%FROM_APPEND%","").replace("%HAVING%","").replace("%SELECT_APPEND%","").replace(
            "%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");

    /**
     * With NOT IN, this selects every thread the blocked subquery does not list, including threads
     * with no blocked participant at all, since its inner join on blocked = 1 gives such threads
     * no group. Placeholders and ordering are filled the same way as in the blocked variant.
     */
    public static final String RECENT_UNBLOCKED_THREADS_QUERY_STR = RECENT_THREADS_QUERY_STR_BASE.replace(
            IN_OR_NOT_IN, "NOT IN").replace("%WHERE_APPEND%","").replace("%FROM_APPEND%","").replace("%HAVING%","").replace("%SELECT_APPEND%","").replace(
            "%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");

    /**
     * Built from the at-least-one-unblocked half only, so threads where every other participant is
     * blocked never match, and no ORDER BY is added. The token %FILTERTEXT% sits between LIKE
     * wildcards, so substituting the text x gives '%x%', a substring match on bodies of messages
     * from non-blocked senders.
     */
    public static final String RECENT_UNBLOCKED_THREADS_QUERY_FILTERED_BY_MESSAGES_STR = RECENT_THREADS_QUERY_AT_LEAST_ONE_UNBLOCKED_STR
            .replace(IN_OR_NOT_IN, "NOT IN")
            .replace("%WHERE_APPEND%"," AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM " +
                    "messages, identities WHERE messages"
                    + ".sender_id = identities.user_id AND (" +
                    "identities.blocked <> 1 OR identities.blocked"
                    + " IS NULL) AND message_body LIKE '%%FILTERTEXT%%')")
            .replace("%SELECT_APPEND%","").replace("%FROM_APPEND%","").replace("%HAVING%","");


    /**
     * Keeps threads holding an attachment whose title or snippet contains the filter text; the
     * attachment subquery does not join identities, so who sent the attachment is not checked
     * there.
     */
    public static final String RECENT_UNBLOCKED_THREADS_QUERY_FILTERED_BY_ATTACHMENTS_STR = RECENT_THREADS_QUERY_AT_LEAST_ONE_UNBLOCKED_STR
            .replace(IN_OR_NOT_IN, "NOT IN")
            .replace("%WHERE_APPEND%"," AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id"
                    + " FROM message_attachments"
                    + " WHERE title LIKE '%%FILTERTEXT%%' OR "
                    + "snippet LIKE '%%FILTERTEXT%%')")
            .replace("%SELECT_APPEND%","").replace("%FROM_APPEND%","").replace("%HAVING%","");

    /**
     * Matches the filter text anywhere in the thread's own name, with the same %FILTERTEXT%
     * wildcard form as the message and attachment filters.
     */
    public static final String RECENT_UNBLOCKED_THREADS_QUERY_FILTERED_BY_THREAD_NAME = RECENT_THREADS_QUERY_AT_LEAST_ONE_UNBLOCKED_STR
            .replace(IN_OR_NOT_IN, "NOT IN")
            .replace("%WHERE_APPEND%"," AND mtt.name LIKE '%%FILTERTEXT%%'")
            .replace("%FROM_APPEND%","").replace("%HAVING%","").replace("%SELECT_APPEND%","");


    /**
     * Same merged shape with the message filter emptied, so reshare messages are kept, unlike the
     * reshare-excluded form the recent-thread queries use.
     */
    public static final String MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE = MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE_BASE.replace("%MESSAGE_WHERE_APPEND%", "");

    //returns the notebook attachments of a thread
    public static final String MESSAGE_THREAD_NOTEBOOK_ATTACHMENTS_QUERY_STR = "SELECT a.title as att_title, a.guid as " +
            "att_notebook_guid, a.note_store_url as att_notestore_url, a.web_prefix_url as "
            + "att_webprefix_url, a.shard_id as att_shard_id, lnb.user_name as " +
            "owner_name, lnb.user_id as owner_user_id, lnb.business_id as " +
            "business_id " + " FROM message_attachments a " + " " +
            " LEFT JOIN remote_notebooks lnb " +
            " ON lnb.notebook_guid = a.guid WHERE a." +
            "type=" + MessageAttachmentType.NOTEBOOK.getValue() + " AND a." +
            "message_thread_id= ? AND a.user_id!=?" +
            " UNION SELECT a." +
            "title as att_title, a.guid as " +
            "att_notebook_guid, a.note_store_url as att_notestore_url, a.web_prefix_url as "
            + "att_webprefix_url, a.shard_id as att_shard_id, '$userName$'" + " AS " +
            "owner_name, '$userId$'" + " AS owner_user_id, -1 as "
            + "business_id " +
            " FROM message_attachments a " +
            " INNER JOIN notebooks nb" +
            " ON a.type= " + MessageAttachmentType.NOTEBOOK.getValue() + " AND nb.guid = a.guid" +
            " AND a.message_thread_id= ?";

    //returns the note attachments of a thread
    public static final String MESSAGE_THREAD_NOTE_ATTACHMENTS_QUERY_STR = " SELECT title,guid," +
            "note_store_url,web_prefix_url,message_id,shard_id," +
            "user_id FROM message_attachments WHERE type=" + MessageAttachmentType.NOTE.getValue() +
            " AND message_thread_id = ? ";

    /**
     * Pairs each attachment with its message and the sender's identity; the first ? is a user id
     * whose sent messages are left out. Because the WHERE tests msg columns, attachments with no
     * matching message drop out, as a NULL sent_at fails sent_at>0.
     */
    public static final String MESSAGE_NOTE_OVERVIEW_QUERY_STR =  " SELECT  att.title, att.guid, " +
            "att.note_store_url, att.web_prefix_url, att.message_thread_id, ids.name, " +
            " ids.contact_id, " + " ids.contact_type, " + " max(" +
            "msg.sent_at), " + " att.type, " + " ids.photo_url" +
            " FROM message_attachments att " + " LEFT JOIN " +
            "messages msg ON " +
            "att.message_id = msg."
            + "message_id AND att.message_thread_id = " +
            "msg.message_thread_id LEFT JOIN identities ids ON " +
            "msg.sender_id = ids.user_id" +
            " WHERE msg.sent_at>0 AND " +
            "msg.sender_id != ?";


    //get the id of messages sent by users who are not blocked and who sent messages after a given id and are in a given thread.
    public static final String UNREAD_UNBLOCKED_MESSAGE_ID_QUERY = "SELECT mt.message_id" +
            " FROM (SELECT sender_id, message_id FROM messages" +
            " WHERE message_id > ? AND message_thread_id = ?)" +
            " mt" +
            "  INNER JOIN identities it" +
            " ON mt.sender_id = it.user_id" +
            " WHERE it.blocked <> 1 OR blocked IS NULL";

    //get the id of message changes by users who are not blocked and who changed messages after a given id and are in a given thread.
    public static final String UNREAD_UNBLOCKED_MESSAGE_THREAD_CHANGE_ID_QUERY = "SELECT mt.id" +
            " FROM (SELECT changed_by_user_id, id" +
            " FROM message_thread_changes WHERE id > ? AND message_thread_id"
            + " = ?)" +
            " mt" +
            "  INNER JOIN identities it" +
            " ON mt.changed_by_user_id = it.user_id" +
            " WHERE it.blocked <> 1 OR blocked IS NULL";

    //overview a message attachment type. This is used for figuring out if a message is a note or notebook
    public static final String MESSAGE_ATTACHMENT_TYPE_QUERY_STR = "SELECT type FROM message_attachments" +
            " WHERE message_id=?";

    /**
     * Counterpart of the attachment-type lookup for messages not yet sent, keyed by
     * outbound_message_id instead of message_id.
     */
    public static final String OUTBOUND_MESSAGE_ATTACHMENT_TYPE_QUERY_STR = "SELECT type FROM outbound_message_attachments" +
            " WHERE outbound_message_id=?";

    //get a message sender id and time
    public static final String MESSAGE_BY_ID_QUERY_STR = "SELECT sender_id," +
            "sent_at FROM " +
            "messages WHERE message_id=?";



}
