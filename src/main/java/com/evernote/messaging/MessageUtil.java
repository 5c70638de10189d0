/*
 * Runs raw SQL against one account's database and turns the rows into EDAM types (Message,
 * MessageAttachment, UserThread) or local row types (MessageThread, MessageThreadParticipant,
 * OutboundMessage). Every method fetches the database from mAccount at call time and closes its
 * cursor in try-with-resources, so an instance holds no state but the account. Read and deleted
 * marks exist twice, one from the server and one set locally, and the queries use the larger of
 * each pair. Most methods run synchronously on the caller's thread; a few wrap the work in an
 * RxJava Observable or Single, which runs the query only when subscribed.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.obnevio.everconnection.R;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.messagestore.MessageThreadChangeType;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.Identity;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Message queries of one account over its local message tables: threads, participants, messages,
 * attachments, outbound (not yet sent) messages and the notes overview.
 */
public class MessageUtil {

    /** Senders of shared attachments, one row per sender, with the date of the latest share. */
    private static final String ATTACHMENT_SENDERS_QUERY_STR = "SELECT msg.sender_id, ids.photo_url, ids.name," +
            " max(msg.sent_at) AS last_sent FROM message_attachments att" +
            " JOIN messages msg ON att.message_id = msg.message_id" +
            " AND att.message_thread_id = msg.message_thread_id" +
            " LEFT JOIN identities ids ON msg.sender_id = ids.user_id" +
            " WHERE msg.sent_at>0 AND msg.sender_id != ?" +
            " GROUP BY msg.sender_id";

    /**
     * All queries are scoped to this account: its database and, through me(), its user id.
     */
    protected final AppAccount mAccount;

    protected MessageUtil(AppAccount account) {
        mAccount = account;
    }

    /**
     * Factory over the protected constructor; each call returns a new instance.
     */
    public static MessageUtil create(AppAccount account) {
        return new MessageUtil(account);
    }

    /**
     * Every note and notebook others shared with this account, one item per guid with its latest
     * share. filterText matches titles, userId (unless -1) keeps one sender, type (unless null) one
     * attachment type. Rows come in the order asked for: newest, title or sender name first, or the
     * other way round when order.reverse is set.
     */
    @NonNull
    public List<SharedWithMeItem> getThreadNotesOverview(@Nullable String filterText,
            @NonNull MessageAttachmentGroupOrder order, int userId, @Nullable MessageAttachmentType type)
            throws IOException {
        // The base query must take the user id as its first parameter and end inside a WHERE
        // condition. Every filter is appended as AND plus one ?, bound in the same order as the
        // args list.
        StringBuilder sql = new StringBuilder(MessagingSQL.MESSAGE_NOTE_OVERVIEW_QUERY_STR);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(mAccount.getUserId()));
        if (filterText != null && !filterText.isEmpty()) {
            sql.append(" AND att.title LIKE ?");
            // Wrapped in % on both sides, so the title only has to contain the text; SQLite's LIKE
            // ignores ASCII case.
            args.add("%" + filterText + "%");
        }
        if (userId != -1) {
            sql.append(" AND msg.sender_id = ?");
            args.add(String.valueOf(userId));
        }
        if (type != null) {
            sql.append(" AND att.type = ?");
            args.add(String.valueOf(type.getValue()));
        }
        sql.append(" GROUP BY att.guid ORDER BY ");
        boolean ascending;
        // Each order has a natural direction: title and sender name ascending, date (the default)
        // descending.
        switch (order.getOrderType()) {
            case TITLE:
                sql.append("att.title COLLATE NOCASE");
                ascending = true;
                break;
            case USER:
                sql.append("ids.name COLLATE NOCASE");
                ascending = true;
                break;
            default:
                sql.append("max(msg.sent_at)");
                ascending = false;
                break;
        }
        // reverse flips the natural direction. Example: TITLE with reverse false gives true !=
        // false, so ASC. Date with reverse false gives false != false, so DESC, newest first. Date
        // with reverse true gives ASC, oldest first.
        sql.append(ascending != order.getReverse() ? " ASC" : " DESC");

        List<SharedWithMeItem> items = new ArrayList<>();
        // Columns are read by position, so this mapping must follow the column order of
        // MESSAGE_NOTE_OVERVIEW_QUERY_STR; column 7 may be NULL, which yields a null contact type.
        try (Cursor cursor = mAccount.getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                items.add(new SharedWithMeItem(
                        cursor.getString(1),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        null,
                        0,
                        cursor.getLong(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(10),
                        cursor.isNull(7) ? null : ContactType.findByValue(cursor.getInt(7)),
                        cursor.getLong(8),
                        false,
                        MessageAttachmentType.findByValue(cursor.getInt(9))));
            }
        }
        return items;
    }

    /** The senders who shared most recently, newest first, at most limit of them. */
    public Observable<AttachmentSender> getRecentAttachmentSenders(int limit) {
        // The limit is passed as a string, like every rawQuery argument, and fills the ? after the
        // user id.
        return querySenders(" ORDER BY last_sent DESC LIMIT ?", String.valueOf(limit));
    }

    /** Every sender who shared something, by name. */
    public Observable<AttachmentSender> getAttachmentSendersSortedByName() {
        // Names compare without ASCII case; a sender with no identity row has a NULL name from the
        // LEFT JOIN.
        return querySenders(" ORDER BY ids.name COLLATE NOCASE");
    }

    private Observable<AttachmentSender> querySenders(String orderClause, String... extraArgs) {
        // defer postpones the query until subscription and runs it again for every subscriber, on
        // the subscriber's scheduler. Rows are collected into a list first, so the cursor is
        // closed before anything is emitted.
        return Observable.defer(() -> {
            String[] args = new String[extraArgs.length + 1];
            // The user id goes first because the base query's only ? is sender_id != ?; extra
            // arguments then fill the ? in the order clause.
            args[0] = String.valueOf(mAccount.getUserId());
            System.arraycopy(extraArgs, 0, args, 1, extraArgs.length);
            List<AttachmentSender> senders = new ArrayList<>();
            try (Cursor cursor = mAccount.getDatabaseHelper().getReadableDatabase()
                    .rawQuery(ATTACHMENT_SENDERS_QUERY_STR + orderClause, args)) {
                while (cursor.moveToNext()) {
                    senders.add(new AttachmentSender(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getLong(3)));
                }
            }
            return Observable.fromIterable(senders);
        });
    }

    private static final Logger LOGGER = Logger.getLogger(MessageUtil.class);

    /** Messages sent within this many milliseconds of the previous one share its time group. */
    private static final long GROUP_THRESHOLD_MS = 5 * 60 * 1000L;

    /** One received message with what the notification needs to know about its sender. */
    public static class MessageAndSender {
        public long messageId;
        public long threadId;
        public long senderId;
        public long sentAt;
        public String body;
        /**
         * From a LEFT JOIN on identities, so this field and the next two are null when the sender
         * has no identity row.
         */
        public String senderName;
        public String senderContactId;
        public String senderPhotoUrl;
    }

    /** One outbound message row; equal when the local row id is equal. */
    public static class OutboundMessage {
        public long id;
        public long threadId;
        /** True when threadId is a synced message thread (destination_message_thread_id), not an outbound thread. */
        public boolean hasDestinationThreadId;
        public long sentAt;
        public int type;
        public String guid;
        public boolean isLinked;
        public boolean isBusiness;
        public String attachmentTitle;
        public String notebookGuid;
        public String notebookTitle;

        @Override
        public boolean equals(Object o) {
            // Only the local row id counts, so the same row read twice, for example by two
            // queries, is one element in a set.
            return o instanceof OutboundMessage && ((OutboundMessage) o).id == id;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id the same way Long.hashCode does, consistent with equals.
            return (int) (id ^ (id >>> 32));
        }
    }

    /** The one-to-one thread with a contact: a message thread, an outbound thread, or -1 for none. */
    public static class GetPrivateThreadOfResult {
        /**
         * getPrivateThreadOf queries the outbound thread only when no message thread was found, so
         * at most one of the two ids is not -1.
         */
        public long messageThreadId = -1;
        public long outboundThreadId = -1;
    }

    public static class CanShareNoteResult {
        /**
         * Filled by canShareNote; notebookGuid may be null even when canShare is true.
         */
        public boolean canShare;
        public String notebookGuid;
    }

    /** Deletes a thread: an outbound thread with its rows, or a message thread up to its newest message. */
    public static class DeleteThreadTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity mActivity;
        private final AppAccount mAccount;
        private final long mThreadId;
        private final boolean mIsOutbound;

        public DeleteThreadTask(Activity activity, AppAccount account, long threadId, boolean isOutbound) {
            mActivity = activity;
            mAccount = account;
            mThreadId = threadId;
            mIsOutbound = isOutbound;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MessageUtil util = mAccount.messages();
            if (mIsOutbound) {
                // An outbound thread is removed with its rows and always reports success.
                util.deleteOutboundThread(mThreadId);
                return true;
            }
            UserThread thread = util.queryThread(mThreadId);
            if (thread == null) {
                // An unknown thread id makes the task fail, which shows the error toast.
                return false;
            }
            // A message thread is not removed here. It is handed to
            // MessageSyncService.updateDeleteStatus with the thread's newest message id, and
            // queryMessageItems hides messages at or below the thread's deleted mark.
            MessageSyncService.updateDeleteStatus(mAccount, mThreadId, thread.getMessageThread().getThreadMaxMessageId());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The toast needs a live activity, so none is shown once it is null or finishing;
            // success shows nothing.
            if (!success && mActivity != null && !mActivity.isFinishing()) {
                android.widget.Toast.makeText(mActivity, R.string.error_deleting_message, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    private SQLiteDatabase db() {
        // Reads also go through the writable database, with the same failure rule as wdb.
        return wdb();
    }

    /** The account's database; an account invalidated meanwhile has none. */
    private SQLiteDatabase wdb() {
        try {
            return mAccount.getDatabaseHelper().getWritableDatabase();
        } catch (IOException e) {
            // The checked IOException becomes an unchecked IllegalStateException, so no method
            // here declares it and it reaches the caller uncaught.
            throw new IllegalStateException(e);
        }
    }

    private long queryLong(String sql, long defaultValue, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            // Returns the first column of the first row; no row or a NULL gives defaultValue.
            // Example: MAX over no matching rows returns one NULL row, so the default is used.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : defaultValue;
        }
    }

    private String queryString(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            // No row gives null, and so does a NULL in the first column.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String me() {
        // The user id as a string, bound wherever a query excludes the current user's own
        // messages.
        return String.valueOf(mAccount.getUserId());
    }

    // ---- received messages ----

    /** The newest message id received from someone else, or 0. */
    public long getMaxReceivedMsgId() {
        // Gives 0 when nothing was received, since MAX then yields NULL.
        return queryLong("SELECT MAX(message_id) FROM messages WHERE sender_id != ?", 0, me());
    }

    /** Unread, undeleted messages from others with an id above sinceId, newest first. */
    public List<MessageAndSender> getUnreadMessagesSince(long sinceId) {
        List<MessageAndSender> result = new ArrayList<>();
        // A message qualifies when its id is above sinceId, above the larger of the server and
        // local read marks, and above the larger of the two deleted marks; a missing mark counts
        // as 0. Example: read marks 10 and 12, deleted marks NULL and sinceId 11 give messages
        // from id 13 on. GROUP BY on message and thread id keeps one row per message even if a
        // join repeats it.
        try (Cursor c = db().rawQuery("SELECT m.message_id, m.message_thread_id, m.sender_id, m.sent_at,"
                + " m.message_body, i.name, i.contact_id, i.photo_url FROM messages m"
                + " JOIN message_threads t ON t.message_thread_id = m.message_thread_id"
                + " LEFT JOIN identities i ON i.user_id = m.sender_id"
                + " WHERE m.message_id > ? AND m.sender_id != ?"
                + " AND m.message_id > max(IFNULL(t.last_read_message_id, 0), IFNULL(t.local_last_read_message_id, 0))"
                + " AND m.message_id > max(IFNULL(t.max_deleted_message_id, 0), IFNULL(t.local_max_deleted_message_id, 0))"
                + " GROUP BY m.message_id, m.message_thread_id ORDER BY m.sent_at DESC",
                new String[]{String.valueOf(sinceId), me()})) {
            while (c.moveToNext()) {
                MessageAndSender m = new MessageAndSender();
                m.messageId = c.getLong(0);
                m.threadId = c.getLong(1);
                m.senderId = c.getLong(2);
                m.sentAt = c.getLong(3);
                m.body = c.getString(4);
                m.senderName = c.getString(5);
                m.senderContactId = c.getString(6);
                m.senderPhotoUrl = c.getString(7);
                result.add(m);
            }
        }
        return result;
    }

    /** The text of a message body: the content of its msg element as styled text; empty for none. */
    public Spanned getMessageTextFromBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return new SpannableString("");
        }
        // Every opening and closing EN_MSG tag is removed wherever it occurs, but only in its
        // plain form without attributes; the rest is trimmed and parsed as HTML.
        String inner = body.replace("<" + MessageValidator.EN_MSG + ">", "").replace("</" + MessageValidator.EN_MSG + ">", "");
        return Html.fromHtml(inner.trim());
    }

    /** A text that stands for attachments only, e.g. "2 notes, 1 notebook". */
    public String buildMessageBodyFromAttachments(Context context, List<Integer> types) {
        // Only NOTE and NOTEBOOK are counted; null entries and other types are skipped, and with
        // none of either the result is empty. Example: NOTE, NOTE, NOTEBOOK gives 2 and the plural
        // notes string, a comma, then 1 and the singular notebook string.
        int notes = 0;
        int notebooks = 0;
        for (Integer type : types) {
            if (type == null) {
                continue;
            }
            if (type == MessageAttachmentType.NOTE.getValue()) {
                notes++;
            } else if (type == MessageAttachmentType.NOTEBOOK.getValue()) {
                notebooks++;
            }
        }
        StringBuilder sb = new StringBuilder();
        if (notes > 0) {
            sb.append(notes).append(' ').append(context.getString(notes == 1 ? R.string.note : R.string.notes));
        }
        if (notebooks > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(notebooks).append(' ').append(context.getString(notebooks == 1 ? R.string.notebook : R.string.notebooks));
        }
        return sb.toString();
    }

    /** Attachment types of one message, received or outbound. */
    public List<Integer> getMessageAttachmentTypes(long messageId, boolean isOutbound) {
        List<Integer> types = new ArrayList<>();
        // Both queries take the message id as their only parameter; isOutbound decides which
        // attachment table is read.
        try (Cursor c = db().rawQuery(isOutbound ? MessagingSQL.OUTBOUND_MESSAGE_ATTACHMENT_TYPE_QUERY_STR
                : MessagingSQL.MESSAGE_ATTACHMENT_TYPE_QUERY_STR, new String[]{String.valueOf(messageId)})) {
            while (c.moveToNext()) {
                types.add(c.getInt(0));
            }
        }
        return types;
    }

    /** Attachment types of several received messages, by message id. */
    public Map<Long, List<Integer>> getMessageAttachmentTypes(List<Long> messageIds) {
        Map<Long, List<Integer>> result = new HashMap<>();
        // Runs one query per id; a repeated id just overwrites its own entry.
        for (Long id : messageIds) {
            result.put(id, getMessageAttachmentTypes(id, false));
        }
        return result;
    }

    /** Whether the thread holds attachment messages from others newer than the last read one. */
    public Single<Boolean> hasUnreadAttachmentMessages(long threadId) {
        // fromCallable runs the count on subscription. Unlike getUnreadMessagesSince, this check
        // ignores the deleted marks and has no sinceId.
        return Single.fromCallable(() -> queryLong("SELECT COUNT(1) FROM message_attachments a"
                + " JOIN messages m ON a.message_id = m.message_id AND a.message_thread_id = m.message_thread_id"
                + " JOIN message_threads t ON t.message_thread_id = m.message_thread_id"
                + " WHERE m.message_thread_id = ? AND m.sender_id != ?"
                + " AND m.message_id > max(IFNULL(t.last_read_message_id, 0), IFNULL(t.local_last_read_message_id, 0))",
                0, String.valueOf(threadId), me()) > 0);
    }

    // ---- threads ----

    /** The stored state of one message thread, or null when there is none. */
    public UserThread queryThread(long threadId) {
        // Columns by index: 0 is the max message id; 1 and 2 are the larger of the server and
        // local read and deleted marks; 3 is the snippet, 4 the name, 5 the group flag and 6 the
        // event id. A local mark ahead of sync therefore wins.
        try (Cursor c = db().rawQuery("SELECT max_message_id, max(IFNULL(last_read_message_id, 0),"
                + " IFNULL(local_last_read_message_id, 0)), max(IFNULL(max_deleted_message_id, 0),"
                + " IFNULL(local_max_deleted_message_id, 0)), snippet, name, group_thread, event_id"
                + " FROM message_threads WHERE message_thread_id = ?", new String[]{String.valueOf(threadId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            com.evernote.edam.messagestore.MessageThread mt = new com.evernote.edam.messagestore.MessageThread();
            mt.setId(threadId);
            mt.setThreadMaxMessageId(c.getLong(0));
            mt.setSnippet(c.getString(3));
            mt.setName(c.getString(4));
            mt.setGroupThread(c.getInt(5) != 0);
            UserThread thread = new UserThread();
            thread.setMessageThread(mt);
            thread.setLastReadMessageId(c.getLong(1));
            thread.setMaxDeletedMessageId(c.getLong(2));
            thread.setEventId(c.getLong(6));
            return thread;
        }
    }

    /** Whether there is any thread; with excludeEmpty only threads holding a message count. */
    public boolean hasMessageThreads(boolean excludeEmpty) {
        // excludeEmpty switches to an EXISTS subquery, so a thread with no rows in messages does
        // not count.
        return queryLong(excludeEmpty
                ? "SELECT COUNT(1) FROM message_threads t WHERE EXISTS (SELECT 1 FROM messages m WHERE m.message_thread_id = t.message_thread_id)"
                : "SELECT COUNT(1) FROM message_threads", 0) > 0;
    }

    /** Unblocked threads, newest first; a filter keeps those whose messages, attachments or name match it. */
    public List<MessageThread> getMessageThreads(String filter) {
        List<MessageThread> threads = new ArrayList<>();
        // Without a filter, one query returns the threads already sorted, so no merge step is
        // needed.
        if (TextUtils.isEmpty(filter)) {
            readThreads(MessagingSQL.RECENT_UNBLOCKED_THREADS_QUERY_STR, threads, null);
            return threads;
        }
        Set<Long> seen = new HashSet<>();
        // seen is shared by the three queries, so a thread matched by name and by a message is
        // kept once, from the first query that returned it.
        for (String sql : new String[]{MessagingSQL.RECENT_UNBLOCKED_THREADS_QUERY_FILTERED_BY_THREAD_NAME,
                MessagingSQL.RECENT_UNBLOCKED_THREADS_QUERY_FILTERED_BY_MESSAGES_STR,
                MessagingSQL.RECENT_UNBLOCKED_THREADS_QUERY_FILTERED_BY_ATTACHMENTS_STR}) {
            // Each filter query carries the literal '%%FILTERTEXT%%' placeholder. Splitting on it
            // and joining with ? turns every occurrence into a bound parameter, and one %filter%
            // copy is supplied per occurrence. Example: two placeholders split into 3 parts and
            // get 2 arguments. Limit -1 keeps a trailing empty part, so a placeholder at the very
            // end still counts.
            String[] parts = sql.split("'%%FILTERTEXT%%'", -1);
            readThreads(TextUtils.join("?", parts), threads, seen,
                    Collections.nCopies(parts.length - 1, "%" + filter + "%").toArray(new String[0]));
        }
        // The three result lists were appended one after another, so they are sorted again, newest
        // last message first.
        Collections.sort(threads, (a, b) -> Long.compare(b.lastSentAt, a.lastSentAt));
        return threads;
    }

    /** Threads whose other participants are all blocked, newest first. */
    public List<MessageThread> getBlockedMessageThreads() {
        List<MessageThread> threads = new ArrayList<>();
        readThreads(MessagingSQL.RECENT_BLOCKED_THREADS_QUERY_STR, threads, null);
        return threads;
    }

    /** Threads whose name or participants' names match the query. */
    public List<MessageThread> getMessageThreadsWithParticipants(String query) {
        // Starts from all unblocked threads and filters in memory.
        List<MessageThread> threads = getMessageThreads("");
        if (TextUtils.isEmpty(query)) {
            return threads;
        }
        String lower = query.toLowerCase();
        Map<Long, List<MessageThreadParticipant>> participants = getAllThreadParticipants();
        List<MessageThread> result = new ArrayList<>();
        for (MessageThread thread : threads) {
            // The score is 1 for a thread name match plus 1 per matching participant, including
            // the current user when a participant. Example: a thread named Team with participants
            // Ann and Joanna and the query ann scores 0 + 2 = 2; a score of 0 drops the thread.
            int matches = thread.name != null && thread.name.toLowerCase().contains(lower) ? 1 : 0;
            List<MessageThreadParticipant> list = participants.get(thread.threadId);
            if (list != null) {
                for (MessageThreadParticipant p : list) {
                    if (p.name != null && p.name.toLowerCase().contains(lower)) {
                        matches++;
                    }
                }
            }
            if (matches > 0) {
                thread.numMatchingSearchTerms = matches;
                result.add(thread);
            }
        }
        return result;
    }

    /** Threads the given note or notebook was already shared in, newest first. */
    public List<MessageThread> getSuggestedMessageThreads(int attachmentType, String guid) {
        // Collects the ids of threads that hold this attachment, then keeps only those in the
        // unblocked list, in that list's order, so blocked threads never appear.
        Set<Long> ids = new HashSet<>();
        try (Cursor c = db().rawQuery("SELECT DISTINCT message_thread_id FROM message_attachments WHERE type = ? AND guid = ?",
                new String[]{String.valueOf(attachmentType), guid})) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        List<MessageThread> result = new ArrayList<>();
        for (MessageThread thread : getMessageThreads("")) {
            if (ids.contains(thread.threadId)) {
                result.add(thread);
            }
        }
        return result;
    }

    private void readThreads(String sql, List<MessageThread> out, Set<Long> seen, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                // With a seen set, a thread id already collected is skipped; null disables the
                // check.
                if (seen != null && !seen.add(id)) {
                    continue;
                }
                MessageThread t = new MessageThread();
                t.threadId = id;
                t.snippet = c.getString(1);
                t.maxMsgId = c.getLong(2);
                // Columns by index: 0 id, 1 snippet, 2 newest message id, 3 and 6 the server and
                // local read marks, 4 last sender, 5 last sent time, 9 name, 10 change type, 11
                // string value, 12 identity id. Every query passed in must match this mapping.
                long lastRead = Math.max(c.getLong(3), c.getLong(6));
                t.lastSenderId = c.getLong(4);
                t.lastSentAt = c.getLong(5);
                t.name = c.getString(9);
                t.changeType = c.isNull(10) ? null : MessageThreadChangeType.findByValue(c.getInt(10));
                t.stringValue = c.getString(11);
                t.identityId = c.getLong(12);
                // Unread means the newest message is above both read marks and was not sent by the
                // current user. Example: newest 50 with marks 48 and 50 gives lastRead 50, so not
                // unread; a newest message 51 from someone else would be unread.
                t.hasUnread = t.maxMsgId > lastRead && t.lastSenderId != mAccount.getUserId();
                out.add(t);
            }
        }
    }

    /** Whether every other participant of the thread is blocked. */
    public boolean isThreadBlocked(long threadId) {
        // Wraps the negated blocked query as a subquery and counts its rows for this thread, so
        // that query must expose a message_thread_id column.
        return queryLong("SELECT COUNT(1) FROM (" + MessagingSQL.NEGATED_GET_BLOCKED_OR_UNBLOCKED_THREADS_QUERY
                + ") WHERE message_thread_id = ?", 0, String.valueOf(threadId)) > 0;
    }

    /** Whether the thread (or the outbound thread, when threadId is negative) is a group thread. */
    public boolean isGroupThread(long threadId, long outboundThreadId) {
        // A non-negative threadId always decides; only a negative one falls through to the
        // outbound table. Example: (7, 3) reads message_threads row 7, (-1, 3) reads outbound row
        // 3, and (-1, -1) is false. A missing row reads as 0, which is false.
        if (threadId >= 0) {
            return queryLong("SELECT group_thread FROM message_threads WHERE message_thread_id = ?", 0, String.valueOf(threadId)) != 0;
        }
        return outboundThreadId >= 0 && queryLong("SELECT group_thread FROM outbound_message_threads WHERE id = ?", 0,
                String.valueOf(outboundThreadId)) != 0;
    }

    /** The thread or outbound thread that has exactly these recipients, or -1 for each. */
    public FindThreadTask.Result findThreadForRecipients(List<MessageContact> contacts) {
        // Message threads are matched on the exact set of the other participants' identity ids, so
        // a thread with one extra participant does not match. A contact whose identityId was never
        // set adds 0 to the wanted set.
        Set<Long> wanted = new HashSet<>();
        for (MessageContact contact : contacts) {
            wanted.add(contact.identityId);
        }
        for (Map.Entry<Long, List<MessageThreadParticipant>> entry : getAllThreadParticipants().entrySet()) {
            Set<Long> others = new HashSet<>();
            for (MessageThreadParticipant p : entry.getValue()) {
                if (!p.isLoginUser()) {
                    others.add(p.identityId);
                }
            }
            if (others.equals(wanted)) {
                // With several matching threads, the one met first in HashMap order is returned.
                return new FindThreadTask.Result(entry.getKey(), -1, contacts);
            }
        }
        Set<String> wantedIds = new HashSet<>();
        for (MessageContact contact : contacts) {
            // Outbound threads store contacts, not identities, so they are compared on type:id
            // strings, built the same way from the cursor. Unlike MessageContact.equals, this
            // comparison is case-sensitive.
            wantedIds.add(contact.contact.getType() + ":" + contact.contact.getId());
        }
        Map<Long, Set<String>> outbound = new HashMap<>();
        try (Cursor c = db().rawQuery("SELECT outbound_thread_id, contact_type, contact_id FROM outbound_thread_contacts", null)) {
            while (c.moveToNext()) {
                Set<String> ids = outbound.get(c.getLong(0));
                if (ids == null) {
                    outbound.put(c.getLong(0), ids = new HashSet<>());
                }
                ids.add(ContactType.findByValue(c.getInt(1)) + ":" + c.getString(2));
            }
        }
        for (Map.Entry<Long, Set<String>> entry : outbound.entrySet()) {
            if (entry.getValue().equals(wantedIds)) {
                return new FindThreadTask.Result(-1, entry.getKey(), contacts);
            }
        }
        return new FindThreadTask.Result(-1, -1, contacts);
    }

    /** The one-to-one thread with this contact, received or outbound. */
    public GetPrivateThreadOfResult getPrivateThreadOf(Contact contact) {
        GetPrivateThreadOfResult result = new GetPrivateThreadOfResult();
        // A one-to-one thread is a non-group thread with at most two participants, the user and
        // the contact; LIMIT 1 takes any one if several match.
        result.messageThreadId = queryLong("SELECT mtp.message_thread_id FROM message_thread_participants mtp"
                + " JOIN identities i ON i.identity_id = mtp.participant_id"
                + " JOIN message_threads t ON t.message_thread_id = mtp.message_thread_id"
                + " WHERE i.contact_id = ? AND i.contact_type = ? AND IFNULL(t.group_thread, 0) = 0"
                + " AND (SELECT COUNT(1) FROM message_thread_participants p2 WHERE p2.message_thread_id = mtp.message_thread_id) <= 2"
                + " LIMIT 1", -1, contact.getId(), String.valueOf(contact.getType().getValue()));
        if (result.messageThreadId == -1) {
            // Asked only when no message thread exists; an outbound thread qualifies when this
            // contact is its only contact and it is not a group.
            result.outboundThreadId = queryLong("SELECT c.outbound_thread_id FROM outbound_thread_contacts c"
                    + " JOIN outbound_message_threads t ON t.id = c.outbound_thread_id"
                    + " WHERE c.contact_id = ? AND c.contact_type = ? AND IFNULL(t.group_thread, 0) = 0"
                    + " AND (SELECT COUNT(1) FROM outbound_thread_contacts c2 WHERE c2.outbound_thread_id = c.outbound_thread_id) = 1"
                    + " LIMIT 1", -1, contact.getId(), String.valueOf(contact.getType().getValue()));
        }
        return result;
    }

    // ---- participants ----

    /**
     * The participants query behind the thread participants content URI; with removed the
     * identities that took part in the thread's changes but are no longer participants.
     */
    public String getMessageThreadParticipantsQueryStr(boolean removed) {
        // The constant removed column, 1 or 0, lets a UNION ALL of both variants tell the rows
        // apart; each variant takes the thread id as its single ?.
        String columns = "SELECT identities.identity_id, identities.contact_id, identities.contact_type,"
                + " identities.photo_url, identities.name, identities.same_business, identities.user_id, "
                + (removed ? "1" : "0") + " AS removed";
        if (!removed) {
            return columns + " FROM message_thread_participants JOIN identities"
                    + " ON identities.identity_id = message_thread_participants.participant_id"
                    + " WHERE message_thread_participants.message_thread_id=?";
        }
        // An identity named in several changes appears once per change here; readParticipants
        // removes the repeats.
        return columns + " FROM message_thread_changes JOIN identities"
                + " ON identities.identity_id = message_thread_changes.identity_id"
                + " WHERE message_thread_changes.message_thread_id=?"
                + " AND identities.identity_id NOT IN (SELECT participant_id FROM message_thread_participants"
                + " WHERE message_thread_participants.message_thread_id=message_thread_changes.message_thread_id)";
    }

    private List<MessageThreadParticipant> readParticipants(String sql, String... args) {
        List<MessageThreadParticipant> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Keeps only the first row per identity id, which also collapses the repeats of
                // the removed query.
                if (!seen.add(c.getLong(0))) {
                    continue;
                }
                MessageThreadParticipant p = new MessageThreadParticipant(mAccount);
                p.identityId = c.getLong(0);
                p.contactId = c.getString(1);
                p.contactType = c.getInt(2);
                p.picUrl = c.getString(3);
                p.name = c.getString(4);
                p.sameBusiness = c.getInt(5) != 0;
                p.userId = c.getInt(6);
                p.removed = c.getInt(7) != 0;
                result.add(p);
            }
        }
        return result;
    }

    public List<MessageThreadParticipant> getThreadParticipants(Context context, long threadId) {
        return readParticipants(getMessageThreadParticipantsQueryStr(false), String.valueOf(threadId));
    }

    public List<MessageThreadParticipant> getThreadParticipantsIncludingRemoved(Context context, long threadId) {
        // The thread id is passed twice, once per ? in the two halves.
        return readParticipants(getMessageThreadParticipantsQueryStr(false) + " UNION ALL "
                + getMessageThreadParticipantsQueryStr(true), String.valueOf(threadId), String.valueOf(threadId));
    }

    /** Participants of every thread, by thread id. */
    public HashMap<Long, List<MessageThreadParticipant>> getAllThreadParticipants() {
        return getAllThreadParticipants(null);
    }

    /** Participants of the given threads (all threads for null), by thread id. */
    public HashMap<Long, List<MessageThreadParticipant>> getAllThreadParticipants(ArrayList<Long> threadIds) {
        HashMap<Long, List<MessageThreadParticipant>> result = new HashMap<>();
        String sql = "SELECT mtp.message_thread_id, i.identity_id, i.contact_id, i.contact_type, i.photo_url, i.name,"
                + " i.same_business, i.user_id FROM message_thread_participants mtp"
                + " JOIN identities i ON i.identity_id = mtp.participant_id";
        String[] args = null;
        if (threadIds != null) {
            // An empty list returns an empty map without querying, since IN () would not be valid
            // SQL.
            if (threadIds.isEmpty()) {
                return result;
            }
            // One ? per id. Example: ids 4 and 9 give IN (?,?), bound to 4 and 9.
            sql += " WHERE mtp.message_thread_id IN (" + TextUtils.join(",", Collections.nCopies(threadIds.size(), "?")) + ")";
            args = new String[threadIds.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(threadIds.get(i));
            }
        }
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Unlike readParticipants there is no dedup, and removed stays false because only
                // current participants are read.
                MessageThreadParticipant p = new MessageThreadParticipant(mAccount);
                p.identityId = c.getLong(1);
                p.contactId = c.getString(2);
                p.contactType = c.getInt(3);
                p.picUrl = c.getString(4);
                p.name = c.getString(5);
                p.sameBusiness = c.getInt(6) != 0;
                p.userId = c.getInt(7);
                List<MessageThreadParticipant> list = result.get(c.getLong(0));
                if (list == null) {
                    result.put(c.getLong(0), list = new ArrayList<>());
                }
                list.add(p);
            }
        }
        return result;
    }

    /** The contacts of an outbound thread, as participants. */
    public List<MessageThreadParticipant> getOutboundThreadParticipants(long outboundThreadId) {
        List<MessageThreadParticipant> result = new ArrayList<>();
        // The LEFT JOIN matches identities on contact id and type, so a contact with no identity
        // yet still yields a participant, with identity and user ids read from NULL columns.
        try (Cursor c = db().rawQuery("SELECT c.contact_id, c.contact_type, c.photo_url, c.name, i.identity_id, i.user_id,"
                + " i.same_business FROM outbound_thread_contacts c LEFT JOIN identities i"
                + " ON i.contact_id = c.contact_id AND i.contact_type = c.contact_type WHERE c.outbound_thread_id = ?",
                new String[]{String.valueOf(outboundThreadId)})) {
            while (c.moveToNext()) {
                MessageThreadParticipant p = new MessageThreadParticipant(mAccount);
                p.contactId = c.getString(0);
                p.contactType = c.getInt(1);
                p.picUrl = c.getString(2);
                p.name = c.getString(3);
                p.identityId = c.getLong(4);
                p.userId = c.getInt(5);
                p.sameBusiness = c.getInt(6) != 0;
                result.add(p);
            }
        }
        return result;
    }

    /** Every participant but the current user, as contacts. */
    public List<MessageContact> getThreadContacts(List<MessageThreadParticipant> participants) {
        // Null in gives null out, while an empty list gives an empty list.
        if (participants == null) {
            return null;
        }
        List<MessageContact> contacts = new ArrayList<>();
        for (MessageThreadParticipant p : participants) {
            if (!p.isLoginUser()) {
                contacts.add(p.toMessageContact());
            }
        }
        return contacts;
    }

    /** Like getThreadContacts, without the participants who were removed from the thread. */
    public List<MessageContact> getCurrentThreadContacts(List<MessageThreadParticipant> participants) {
        if (participants == null) {
            return null;
        }
        List<MessageThreadParticipant> current = new ArrayList<>();
        for (MessageThreadParticipant p : participants) {
            if (!p.removed) {
                current.add(p);
            }
        }
        return getThreadContacts(current);
    }

    /** Fills contacts with the thread's other participants; returns whether the current user takes part. */
    public boolean queryParticipants(long threadId, ArrayList<MessageContact> contacts) {
        // Appends to the caller's list without clearing it.
        boolean hasCurrentUser = false;
        for (MessageThreadParticipant p : getThreadParticipants(null, threadId)) {
            if (p.isLoginUser()) {
                hasCurrentUser = true;
            } else {
                contacts.add(p.toMessageContact());
            }
        }
        return hasCurrentUser;
    }

    public ArrayList<MessageContact> queryOutboundParticipants(long outboundThreadId) {
        // getOutboundThreadParticipants never returns null, so getThreadContacts yields a list to
        // copy.
        return new ArrayList<>(getThreadContacts(getOutboundThreadParticipants(outboundThreadId)));
    }

    /** The name to show for a contact: its name, else a looked-up name, else its id. */
    public String getContactName(Context context, MessageContact contact) {
        if (contact == null || contact.contact == null) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.contact.getName())) {
            return contact.contact.getName();
        }
        // Example: a contact with no name whose id identityUtil knows shows that name; if nothing
        // is found the id itself is shown, so only a missing contact gives null.
        String name = mAccount.identityUtil().findName(contact.contact.getId(), contact.contact.getType());
        return TextUtils.isEmpty(name) ? contact.contact.getId() : name;
    }

    /**
     * Goes through recipientItemsToMessageContactList and keeps only the contacts, dropping user
     * and identity ids.
     */
    public List<Contact> recipientItemsToContactList(List<RecipientItem> items) {
        List<Contact> contacts = new ArrayList<>();
        for (MessageContact mc : recipientItemsToMessageContactList(items)) {
            contacts.add(mc.contact);
        }
        return contacts;
    }

    public List<MessageContact> recipientItemsToMessageContactList(List<RecipientItem> items) {
        List<MessageContact> contacts = new ArrayList<>();
        if (items == null) {
            return contacts;
        }
        for (RecipientItem item : items) {
            Contact contact = new Contact();
            contact.setId(item.mContactId);
            contact.setType(item.mContactType);
            contact.setName(item.mName);
            contact.setPhotoUrl(item.mPhotoUrl);
            MessageContact mc = new MessageContact(contact);
            mc.userId = item.mUserId;
            // identityId stays 0 when the recipient has none.
            if (item.mIdentityId != null) {
                mc.identityId = item.mIdentityId;
            }
            mc.sameBusiness = item.isInSameBusiness(mAccount);
            contacts.add(mc);
        }
        return contacts;
    }

    // ---- system message texts ----

    private static String who(Context context, boolean isYou, String name) {
        // English literals rather than string resources: You for the current user, Someone when no
        // name is known.
        return isYou ? "You" : (TextUtils.isEmpty(name) ? "Someone" : name);
    }

    /** "Ann added Bob" / "Ann removed Bob" style text of a participant change. */
    public String getMessageTextFromParticipantChange(Context context, MessageThreadChangeType type,
            boolean affectedIsYou, boolean changedByYou, String changedBy, String affected) {
        return getMessageTextFromParticipantChange(context, type, affectedIsYou, changedByYou, changedBy, affected, false);
    }

    public String getMessageTextFromParticipantChange(Context context, MessageThreadChangeType type,
            boolean affectedIsYou, boolean changedByYou, String changedBy, String affected, boolean fullText) {
        String by = who(context, changedByYou, changedBy);
        // When the affected user is the current one, the target is yourself if they made the
        // change and you otherwise.
        String target = affectedIsYou ? (changedByYou ? "yourself" : "you") : who(context, false, affected);
        // Any type other than PARTICIPANT_ADDED is worded as a removal. Example: added, with
        // changedByYou true, affected Bob and fullText true, gives You added Bob to the chat.
        String text = type == MessageThreadChangeType.PARTICIPANT_ADDED
                ? by + " added " + target : by + " removed " + target;
        return fullText ? text + (type == MessageThreadChangeType.PARTICIPANT_ADDED ? " to the chat" : " from the chat") : text;
    }

    public String getMessageTextFromThreadRename(Context context, String oldName, boolean isYou, String changedBy, String newName) {
        return getMessageTextFromThreadRename(context, oldName, isYou, changedBy, newName, false);
    }

    /** "Ann renamed the chat to X" style text; with fullText the old name is named too. */
    public String getMessageTextFromThreadRename(Context context, String oldName, boolean isYou, String changedBy,
            String newName, boolean fullText) {
        String by = who(context, isYou, changedBy);
        // An empty new name means the name was cleared. Example: changedBy Ann, old name Plans,
        // new name Trip and fullText true give Ann renamed the chat from Plans to Trip; with an
        // empty old name the from part is left out.
        if (TextUtils.isEmpty(newName)) {
            return by + " removed the chat name";
        }
        return fullText && !TextUtils.isEmpty(oldName)
                ? by + " renamed the chat from " + oldName + " to " + newName
                : by + " renamed the chat to " + newName;
    }

    // ---- message lists ----

    /**
     * The thread's messages and participant changes after its deleted marker, oldest first. The
     * attachments seen are added to attachments, and contacts removed from the thread to removedContacts.
     */
    public ArrayList<MessageItem> queryMessageItems(long threadId, HashSet<MessageAttachment> attachments,
            Set<MessageContact> removedContacts) {
        ArrayList<MessageItem> items = new ArrayList<>();
        UserThread thread = queryThread(threadId);
        // Messages up to this deleted mark are hidden; 0 for an unknown thread shows them all.
        long deleted = thread == null ? 0 : thread.getMaxDeletedMessageId();
        String id = String.valueOf(threadId);
        Map<Long, List<MessageAttachment>> byMessage = new HashMap<>();
        // First pass: every attachment of the thread, grouped by message id in their ordering so
        // the second pass can attach them. All of them go into the caller's set, including those
        // of hidden messages.
        try (Cursor c = db().rawQuery("SELECT message_id, guid, shard_id, type, title, snippet, note_store_url,"
                + " user_id, web_prefix_url FROM message_attachments WHERE message_thread_id = ? ORDER BY ordering",
                new String[]{id})) {
            while (c.moveToNext()) {
                MessageAttachment a = new MessageAttachment();
                a.setGuid(c.getString(1));
                a.setShardId(c.getString(2));
                a.setType(MessageAttachmentType.findByValue(c.getInt(3)));
                a.setTitle(c.getString(4));
                a.setSnippet(c.getString(5));
                a.setNoteStoreUrl(c.getString(6));
                a.setUserId(c.getInt(7));
                a.setWebApiUrlPrefix(c.getString(8));
                List<MessageAttachment> list = byMessage.get(c.getLong(0));
                if (list == null) {
                    byMessage.put(c.getLong(0), list = new ArrayList<>());
                }
                list.add(a);
                attachments.add(a);
            }
        }
        // Second pass: change rows pass regardless of the deleted mark, message rows only above
        // it, and both come interleaved by sent_at.
        try (Cursor c = db().rawQuery("SELECT t.message_id, t.message_thread_id, t.sender_id, t.sent_at, t.message_body,"
                + " t.change_type, t.identity_id, t.string_value, i.user_id, i.contact_id, i.contact_type, i.name FROM ("
                + MessagingSQL.MESSAGES_AND_MESSAGE_THREAD_CHANGES_TABLE + ") t LEFT JOIN identities i ON i.identity_id = t.identity_id"
                + " WHERE t.message_thread_id = ? AND (t.change_type IS NOT NULL OR t.message_id > ?) ORDER BY t.sent_at",
                new String[]{id, String.valueOf(deleted)})) {
            while (c.moveToNext()) {
                // A NULL change type marks a message row; for a change row, the union's sender and
                // time columns hold who made the change and when.
                if (c.isNull(5)) {
                    Message m = new Message();
                    m.setId(c.getLong(0));
                    m.setMessageThreadId(c.getLong(1));
                    m.setSenderId(c.getInt(2));
                    m.setSentAt(c.getLong(3));
                    m.setBody(c.getString(4));
                    List<MessageAttachment> list = byMessage.get(c.getLong(0));
                    if (list != null) {
                        m.setAttachments(list);
                    }
                    items.add(new MessageItem(m));
                } else {
                    MessageThreadChange change = new MessageThreadChange();
                    change.setId(c.getLong(0));
                    change.setMessageThreadId(c.getLong(1));
                    change.setChangedByUserId(c.getInt(2));
                    change.setChangedAt(c.getLong(3));
                    change.setChangeType(MessageThreadChangeType.findByValue(c.getInt(5)));
                    Identity identity = new Identity();
                    identity.setId(c.getLong(6));
                    identity.setUserId(c.getInt(8));
                    Contact contact = new Contact();
                    contact.setId(c.getString(9));
                    contact.setType(c.isNull(10) ? null : ContactType.findByValue(c.getInt(10)));
                    contact.setName(c.getString(11));
                    identity.setContact(contact);
                    change.setIdentityValue(identity);
                    change.setStringValue(c.getString(7));
                    items.add(new MessageItem(change));
                }
            }
        }
        // removedContacts is a set, so contacts equal by type and id are added once.
        for (MessageThreadParticipant p : getThreadParticipantsIncludingRemoved(null, threadId)) {
            if (p.removed) {
                removedContacts.add(p.toMessageContact());
            }
        }
        return items;
    }

    /** Outbound messages of the outbound thread, or of the thread they are headed to, oldest first. */
    public ArrayList<PendingMessage> queryPendingMessages(long outboundThreadId, long threadId,
            HashSet<MessageAttachment> attachments) {
        ArrayList<PendingMessage> result = new ArrayList<>();
        // A row belongs here when it sits in the outbound thread or is headed to the message
        // thread, so both ids can be given together.
        try (Cursor c = db().rawQuery("SELECT id, sent_at, message_body, send_attempt_count, fail_type FROM outbound_messages"
                + " WHERE outbound_message_thread_id = ? OR destination_message_thread_id = ? ORDER BY sent_at",
                new String[]{String.valueOf(outboundThreadId), String.valueOf(threadId)})) {
            while (c.moveToNext()) {
                Message m = new Message();
                m.setSentAt(c.getLong(1));
                m.setBody(c.getString(2));
                // Pending messages get the message thread id and the current user as sender, but
                // no message id; PendingMessage carries the local row id instead.
                m.setMessageThreadId(threadId);
                m.setSenderId(mAccount.getUserId());
                List<MessageAttachment> list = getOutboundAttachments(c.getLong(0));
                attachments.addAll(list);
                m.setAttachments(list);
                // An unknown stored fail type becomes UNKNOWN rather than null.
                OutboundMessageFailType failType = OutboundMessageFailType.findByValue(c.getInt(4));
                result.add(new PendingMessage(m, c.getLong(0), c.getInt(3),
                        failType == null ? OutboundMessageFailType.UNKNOWN : failType));
            }
        }
        return result;
    }

    private List<MessageAttachment> getOutboundAttachments(long outboundMessageId) {
        List<MessageAttachment> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT guid, shard_id, type, title, snippet, user_id FROM outbound_message_attachments"
                + " WHERE outbound_message_id = ? ORDER BY ordering", new String[]{String.valueOf(outboundMessageId)})) {
            while (c.moveToNext()) {
                MessageAttachment a = new MessageAttachment();
                a.setGuid(c.getString(0));
                a.setShardId(c.getString(1));
                a.setType(MessageAttachmentType.findByValue(c.getInt(2)));
                a.setTitle(c.getString(3));
                a.setSnippet(c.getString(4));
                a.setUserId(c.getInt(5));
                list.add(a);
            }
        }
        return list;
    }

    /** Whether the next item starts a new time group: it is more than the threshold later. */
    public boolean exceedsGroupThreshold(MessageItem previous, MessageItem next) {
        // Strictly greater than five minutes. Example: 10:00:00 then 10:05:00 differ by 300000 ms
        // and stay together; 10:05:01 starts a new group.
        return next.getSentAt() - previous.getSentAt() > GROUP_THRESHOLD_MS;
    }

    /** Splits the items, in order, into groups of items sent close to each other. */
    public List<MessageGroup> computeTimeGroups(ArrayList<MessageItem> items) {
        List<MessageGroup> groups = new ArrayList<>();
        MessageItem last = null;
        for (MessageItem item : items) {
            // Each item is compared with the one before it, not with the group start, so messages
            // 4 minutes apart chain into one group however long the run. The group timestamp is
            // its first item's time, and no items give no groups.
            if (last == null || exceedsGroupThreshold(last, item)) {
                groups.add(new MessageGroup(item.getSentAt()));
            }
            groups.get(groups.size() - 1).getMessageItems().add(item);
            last = item;
        }
        return groups;
    }

    // ---- outbound messages ----

    private List<OutboundMessage> queryOutbound(String where, String... args) {
        List<OutboundMessage> result = new ArrayList<>();
        // threadId is the destination message thread when set, otherwise the outbound thread, and
        // the last column records which. The where text is pasted into the SQL, so callers pass
        // fixed clauses with ? for values.
        try (Cursor c = db().rawQuery("SELECT id, IFNULL(destination_message_thread_id, outbound_message_thread_id), sent_at,"
                + " destination_message_thread_id IS NOT NULL FROM outbound_messages WHERE " + where + " ORDER BY sent_at DESC", args)) {
            while (c.moveToNext()) {
                OutboundMessage m = new OutboundMessage();
                m.id = c.getLong(0);
                m.threadId = c.getLong(1);
                m.sentAt = c.getLong(2);
                m.hasDestinationThreadId = c.getInt(3) != 0;
                result.add(m);
            }
        }
        return result;
    }

    /** Outbound messages still waiting to be sent after the pending delay, newest first. */
    public List<OutboundMessage> getPendingOutboundMessages() {
        // Pending means no failure, fewer than 20 attempts, and created at least
        // TIME_UNTIL_PENDING ago, so a message just created is left out until that delay has
        // passed.
        return queryOutbound("IFNULL(fail_type, 0) = 0 AND send_attempt_count < 20 AND sent_at <= ?",
                String.valueOf(System.currentTimeMillis() - MessageSyncService.TIME_UNTIL_PENDING));
    }

    /** Outbound messages that failed for good, newest first. */
    public List<OutboundMessage> getFailedOutboundMessages() {
        // There is no age condition here; a row is never both pending and failed, since the two
        // conditions exclude each other.
        return queryOutbound("IFNULL(fail_type, 0) != 0 OR send_attempt_count >= 20");
    }

    /** Moves the failed messages of an outbound thread to another thread and clears their failure. */
    public boolean moveFailedOutboundMessagesToThread(long fromOutboundThreadId, long toThreadId, boolean toIsOutbound) {
        // Every row of the source outbound thread is updated, failed or not, and its attempt count
        // and fail type are reset so it becomes pending again. Moving to a message thread sets the
        // destination but keeps the outbound thread id. Returns true when any row changed.
        ContentValues values = new ContentValues();
        if (toIsOutbound) {
            values.put("outbound_message_thread_id", toThreadId);
        } else {
            values.put("destination_message_thread_id", toThreadId);
        }
        values.put("send_attempt_count", 0);
        values.put("fail_type", 0);
        return wdb().update("outbound_messages", values, "outbound_message_thread_id = ?",
                new String[]{String.valueOf(fromOutboundThreadId)}) > 0;
    }

    /** Replaces the contacts of an outbound thread and clears the failure of its messages. */
    public boolean updateContactsOnOutboundThread(List<Contact> contacts, long outboundThreadId) {
        SQLiteDatabase db = wdb();
        String id = String.valueOf(outboundThreadId);
        // Contact replacement and both resets commit together or not at all: an exception skips
        // setTransactionSuccessful, and endTransaction rolls back. Without an exception the result
        // is always true.
        db.beginTransaction();
        try {
            db.delete("outbound_thread_contacts", "outbound_thread_id = ?", new String[]{id});
            for (Contact contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("outbound_thread_id", outboundThreadId);
                values.put("contact_id", contact.getId());
                values.put("name", contact.getName());
                values.put("contact_type", contact.getType() == null ? null : contact.getType().getValue());
                values.put("photo_url", contact.getPhotoUrl());
                db.insert("outbound_thread_contacts", null, values);
            }
            ContentValues reset = new ContentValues();
            reset.put("fail_type", 0);
            reset.put("send_attempt_count", 0);
            db.update("outbound_messages", reset, "outbound_message_thread_id = ?", new String[]{id});
            ContentValues threadReset = new ContentValues();
            threadReset.put("fail_type", 0);
            // The thread's own fail mark is cleared too.
            db.update("outbound_message_threads", threadReset, "id = ?", new String[]{id});
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    void deleteOutboundThread(long outboundThreadId) {
        SQLiteDatabase db = wdb();
        String[] id = {String.valueOf(outboundThreadId)};
        db.beginTransaction();
        try {
            // Attachments go first because their subquery finds them through the outbound_messages
            // rows deleted next; inside one transaction, a failure leaves the thread intact.
            db.delete("outbound_message_attachments", "outbound_message_id IN (SELECT id FROM outbound_messages"
                    + " WHERE outbound_message_thread_id = ?)", id);
            db.delete("outbound_messages", "outbound_message_thread_id = ?", id);
            db.delete("outbound_thread_contacts", "outbound_thread_id = ?", id);
            db.delete("outbound_message_threads", "id = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- attachments ----

    /** Fills shard, owner, note store and web prefix of a note attachment from the local note. */
    public void fillAttachmentInfoForNote(MessageAttachment attachment, String guid) {
        // A note in linked_notes takes the owner data of its linked notebook, found by the guid
        // column of remote_notebooks. Any other note, or a linked notebook with no remote row,
        // gets this account's own data.
        String linkedNotebookGuid = queryString("SELECT notebook_guid FROM linked_notes WHERE guid = ?", guid);
        fillAttachmentOwner(attachment, linkedNotebookGuid == null ? null
                : queryRemoteNotebook("guid", linkedNotebookGuid));
    }

    /** Fills shard, owner, note store and web prefix of a notebook attachment. */
    public void fillAttachmentInfoForNotebook(MessageAttachment attachment, String guid) {
        // Here the guid is looked up in the notebook_guid column instead.
        fillAttachmentOwner(attachment, queryRemoteNotebook("notebook_guid", guid));
    }

    private String[] queryRemoteNotebook(String column, String guid) {
        try (Cursor c = db().rawQuery("SELECT shard_id, user_id, notestore_url, web_prefix_url FROM remote_notebooks WHERE "
                + column + " = ?", new String[]{guid})) {
            // All four columns are returned as strings; the user id is parsed back in
            // fillAttachmentOwner.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
        }
    }

    private void fillAttachmentOwner(MessageAttachment attachment, String[] remote) {
        if (remote != null) {
            attachment.setShardId(remote[0]);
            // A NULL owner id leaves the attachment's user id as it was.
            if (remote[1] != null) {
                attachment.setUserId(Integer.parseInt(remote[1]));
            }
            attachment.setNoteStoreUrl(remote[2]);
            attachment.setWebApiUrlPrefix(remote[3]);
        } else {
            // Without remote data, the attachment points at this account: its shard, user id, note
            // store and web prefix.
            attachment.setShardId(mAccount.info().getShardId());
            attachment.setUserId(mAccount.getUserId());
            attachment.setNoteStoreUrl(mAccount.info().getNotestoreUrl());
            attachment.setWebApiUrlPrefix(mAccount.info().getWebPrefixUrl());
        }
    }

    /** The shard of a note or notebook as recorded on a received attachment, or null. */
    public String getAttachmentShardId(String guid) {
        return queryString("SELECT shard_id FROM message_attachments WHERE guid = ? AND shard_id IS NOT NULL LIMIT 1", guid);
    }

    /** Whether the note (or notebook) can be shared by the user, and the notebook it is in. */
    public CanShareNoteResult canShareNote(MessageAttachmentType type, String guid, String shardId) {
        CanShareNoteResult result = new CanShareNoteResult();
        if (type == MessageAttachmentType.NOTEBOOK) {
            result.notebookGuid = guid;
            // A notebook can be shared when it is one of the user's own notebooks or its shard is
            // the account's shard.
            result.canShare = queryLong("SELECT COUNT(1) FROM notebooks WHERE guid = ?", 0, guid) > 0
                    || TextUtils.equals(shardId, mAccount.info().getShardId());
            return result;
        }
        // A note is looked up in the user's notes, then in linked notes. Example: a note found in
        // neither but on the account's shard can be shared, with a null notebook guid.
        result.notebookGuid = queryString("SELECT notebook_guid FROM notes WHERE guid = ?", guid);
        if (result.notebookGuid == null) {
            result.notebookGuid = queryString("SELECT notebook_guid FROM linked_notes WHERE guid = ?", guid);
        }
        result.canShare = result.notebookGuid != null || TextUtils.equals(shardId, mAccount.info().getShardId());
        return result;
    }

    /** The recipients who have no known access to the note or notebook: not in the same business and not the owner. */
    public List<MessageContact> getUnprivilegedContacts(List<MessageContact> recipients, String guid,
            MessageAttachmentType type, String notebookGuid) {
        List<MessageContact> result = new ArrayList<>();
        // The owner is looked up by the notebook guid, or by the item guid when none is given, in
        // both guid columns of remote_notebooks. A recipient whose user id equals that owner, or
        // who is in the same business, is left out; with no owner found, only business membership
        // counts.
        String ownerId = queryString("SELECT user_id FROM remote_notebooks WHERE notebook_guid = ? OR guid = ?",
                notebookGuid == null ? guid : notebookGuid, notebookGuid == null ? guid : notebookGuid);
        for (MessageContact contact : recipients) {
            boolean owner = ownerId != null && ownerId.equals(String.valueOf(contact.userId));
            if (!owner && !contact.sameBusiness) {
                result.add(contact);
            }
        }
        return result;
    }

    /** Notebooks shared in a thread. */
    public List<MessageThreadNotebook> getThreadNotebooks(long threadId) {
        List<MessageThreadNotebook> result = new ArrayList<>();
        // The two named placeholders become ?, and the arguments must follow the positions of all
        // five ? in the resulting SQL: thread id, user id, username, user id, thread id.
        String sql = MessagingSQL.MESSAGE_THREAD_NOTEBOOK_ATTACHMENTS_QUERY_STR
                .replace("'$userName$'", "?").replace("'$userId$'", "?");
        try (Cursor c = db().rawQuery(sql, new String[]{String.valueOf(threadId), me(),
                mAccount.info().getUsername(), me(), String.valueOf(threadId)})) {
            while (c.moveToNext()) {
                result.add(new MessageThreadNotebook(c.getString(1), c.getString(0), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(6), c.getString(5), c.getInt(7) > 0));
            }
        }
        return result;
    }

    /** Notes shared in a thread, once each when distinct is set. */
    public List<MessageThreadNote> getThreadNotes(long threadId, boolean distinct) {
        List<MessageThreadNote> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Rows come newest message first, so with distinct each note keeps its most recent
        // sharing, keyed by column 1.
        try (Cursor c = db().rawQuery(MessagingSQL.MESSAGE_THREAD_NOTE_ATTACHMENTS_QUERY_STR + " ORDER BY message_id DESC",
                new String[]{String.valueOf(threadId)})) {
            while (c.moveToNext()) {
                if (distinct && !seen.add(c.getString(1))) {
                    continue;
                }
                result.add(new MessageThreadNote(c.getString(1), c.getString(0), c.getString(2), c.getString(3),
                        c.getString(5), c.getInt(6), c.getInt(4)));
            }
        }
        return result;
    }

    /** Attachments of every message in the thread, to share them again. */
    public List<MessageAttachment> getAttachments(long threadId) {
        List<MessageAttachment> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Ordered by message, then attachment order, so the first sharing of each guid is kept and
        // later repeats are skipped.
        try (Cursor c = db().rawQuery("SELECT guid, shard_id, type, title, snippet, note_store_url, user_id, web_prefix_url"
                + " FROM message_attachments WHERE message_thread_id = ? ORDER BY message_id, ordering",
                new String[]{String.valueOf(threadId)})) {
            while (c.moveToNext()) {
                if (!seen.add(c.getString(0))) {
                    continue;
                }
                MessageAttachment a = new MessageAttachment();
                a.setGuid(c.getString(0));
                a.setShardId(c.getString(1));
                a.setType(MessageAttachmentType.findByValue(c.getInt(2)));
                a.setTitle(c.getString(3));
                a.setSnippet(c.getString(4));
                a.setNoteStoreUrl(c.getString(5));
                a.setUserId(c.getInt(6));
                a.setWebApiUrlPrefix(c.getString(7));
                list.add(a);
            }
        }
        return list;
    }

    // ---- reshare ----

    /** Remembers the contacts the thread's attachments are to be shared with again. */
    public void fillReshareRecipients(long threadId, List<MessageContact> contacts) {
        // Inserted one by one, without a transaction or clearing, so calling twice stores the
        // contacts twice until removeReshareRecipients runs. identityId is a primitive, so a
        // contact without one is stored as 0, not NULL.
        SQLiteDatabase db = wdb();
        for (MessageContact mc : contacts) {
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            values.put("contact_id", mc.contact.getId());
            values.put("name", mc.contact.getName());
            values.put("contact_type", mc.contact.getType() == null ? null : mc.contact.getType().getValue());
            values.put("photo_url", mc.contact.getPhotoUrl());
            values.put("identity_id", mc.identityId);
            db.insert("outbound_reshare_recipients", null, values);
        }
    }

    public Set<Long> getReshareRecipientIds(long threadId) {
        Set<Long> ids = new HashSet<>();
        // NULL identity ids are excluded, but the 0 written for contacts without one is returned.
        try (Cursor c = db().rawQuery("SELECT identity_id FROM outbound_reshare_recipients WHERE thread_id = ?"
                + " AND identity_id IS NOT NULL", new String[]{String.valueOf(threadId)})) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    public void removeReshareRecipients(long threadId) {
        wdb().delete("outbound_reshare_recipients", "thread_id = ?", new String[]{String.valueOf(threadId)});
    }

    /** Checks the reshare recipients of the thread with the server before its attachments are sent again. */
    public void reshareAttachments(Context context, long threadId) {
        List<Contact> contacts = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT contact_id, contact_type, name FROM outbound_reshare_recipients WHERE thread_id = ?",
                new String[]{String.valueOf(threadId)})) {
            while (c.moveToNext()) {
                Contact contact = new Contact();
                contact.setId(c.getString(0));
                contact.setType(ContactType.findByValue(c.getInt(1)));
                contact.setName(c.getString(2));
                contacts.add(contact);
            }
        }
        // Only validates: an invalid set is logged, nothing is thrown or returned, and no
        // attachment is sent here.
        if (!contacts.isEmpty() && !MessageSyncService.validateContactsWithServer(context, mAccount, contacts)) {
            LOGGER.warn("reshareAttachments - reshare recipients of thread " + threadId + " are not valid");
        }
    }

    // ---- opening attachments ----

    /** Opens a shared note, downloading a single-note share first when needed; false when it can't. */
    public boolean openNoteAttachment(EvernoteFragment fragment, Handler handler, NoteLinkHelper.NoteLinkInfo info,
            long threadId, boolean fullScreen) {
        try {
            // When no view intent exists, the single shared note is fetched and the lookup
            // repeated; any exception along the way yields false.
            Intent intent = mAccount.notes().getViewNoteIntent(info.guid, true);
            if (intent == null) {
                mAccount.singleNoteShareClient().updateLocalSingleNote(info, false);
                intent = mAccount.notes().getViewNoteIntent(info.guid, true);
            }
            if (intent == null) {
                return false;
            }
            // The thread id and the full-screen flag ride along as extras of the note view intent.
            intent.putExtra("ExtraThreadId", threadId);
            intent.putExtra("FULL_SCREEN", fullScreen);
            return start(fragment, handler, intent);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean openNotebookAttachment(EvernoteFragment fragment, Handler handler, NoteLinkHelper.NoteLinkInfo info, long threadId) {
        // Passes no title, so the note list gets no NAME extra.
        return openNotebook(fragment, handler, info.guid, null);
    }

    public boolean openNotebookAttachment(EvernoteFragment fragment, Handler handler, SharedWithMeItem item, long threadId) {
        return openNotebook(fragment, handler, item.getGuid(), item.getTitle());
    }

    private boolean openNotebook(EvernoteFragment fragment, Handler handler, String notebookGuid, String title) {
        Intent intent = new Intent();
        // A notebook known in remote_notebooks is opened through its guid there, which is also
        // given as LINKED_NB. Otherwise it must exist among the user's notebooks, or false is
        // returned.
        String linkedGuid = queryString("SELECT guid FROM remote_notebooks WHERE notebook_guid = ?", notebookGuid);
        if (linkedGuid == null && queryLong("SELECT COUNT(1) FROM notebooks WHERE guid = ?", 0, notebookGuid) == 0) {
            return false;
        }
        intent.putExtra("KEY", linkedGuid != null ? linkedGuid : notebookGuid);
        intent.putExtra("FILTER_BY", 2);
        if (linkedGuid != null) {
            intent.putExtra("LINKED_NB", linkedGuid);
        }
        if (title != null) {
            intent.putExtra("NAME", title);
        }
        intent.putExtra("FRAGMENT_ID", 2100);
        // Falls back to the application context when the fragment has no activity.
        intent.setClass(fragment.getActivity() != null ? fragment.getActivity() : Evernote.getEvernoteApplicationContext(),
                com.evernote.ui.phone.NavigationManager.NoteList.getActivityClass());
        return start(fragment, handler, intent);
    }

    private boolean start(EvernoteFragment fragment, Handler handler, Intent intent) {
        // Returns false only when the app is not visible. Otherwise it returns true, even if the
        // fragment is detached by the time the posted start runs and nothing opens.
        if (!Global.visibility().isApplicationVisible()) {
            return false;
        }
        // The account is attached to the intent before posting, so the started screen works on
        // this account.
        Global.accountManager().putAccount(intent, mAccount);
        handler.post(() -> {
            if (fragment.isAdded()) {
                fragment.startActivity(intent);
            }
        });
        return true;
    }
}
