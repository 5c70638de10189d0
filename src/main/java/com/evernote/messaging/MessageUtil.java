package com.evernote.messaging;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Message queries of one account. Only the notes overview and attachment sender queries are here so
 * far; the thread, participant and outbound message members its Java callers use are still missing.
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

    protected final AppAccount mAccount;

    protected MessageUtil(AppAccount account) {
        mAccount = account;
    }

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
        StringBuilder sql = new StringBuilder(MessagingSQL.MESSAGE_NOTE_OVERVIEW_QUERY_STR);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(mAccount.getUserId()));
        if (filterText != null && !filterText.isEmpty()) {
            sql.append(" AND att.title LIKE ?");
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
        sql.append(ascending != order.getReverse() ? " ASC" : " DESC");

        List<SharedWithMeItem> items = new ArrayList<>();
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
        return querySenders(" ORDER BY last_sent DESC LIMIT ?", String.valueOf(limit));
    }

    /** Every sender who shared something, by name. */
    public Observable<AttachmentSender> getAttachmentSendersSortedByName() {
        return querySenders(" ORDER BY ids.name COLLATE NOCASE");
    }

    private Observable<AttachmentSender> querySenders(String orderClause, String... extraArgs) {
        return Observable.defer(() -> {
            String[] args = new String[extraArgs.length + 1];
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
}
