package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.messagestore.MessageThread;
import com.evernote.edam.type.Contact;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Job-queue service for message-store sync, keyed by the action constants below; the static
 * helpers write message rows locally and schedule the sync that sends them.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    public long mScheduleSendRetrySeconds;
    public boolean mIsFullSync;

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    public static final String SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.SYNC_ACTION";
    public static final String POLLING_SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION";
    public static final String SEND_MESSAGE_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION";
    public static final String SEND_BLOCKED_UPDATES_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION";
    public static final String PROCESS_PUSH_SYNC_NOTIFICATION_ACTION =
            "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION";
    public static final String REPLY_RECEIVED_ACTION = "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION";
    public static final String SEND_THREAD_UPDATES_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION";

    public static final String EXTRA_LOCAL_NOTIFICATION_ID = "EXTRA_LOCAL_NOTIFICATION_ID";
    public static final String REPLY_EXTRA = "com.evernote.client.MessageStoreSyncService.EXTRA_REPLY";
    public static final String RANDOM_EXTRA = "com.evernote.client.MessageStoreSyncService.RANDOM_EXTRA";
    public static final String THREAD_ID_EXTRA = "com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA";
    public static final String SERVER_MAX_MESSAGE_EVENT_ID_EXTRA = "SERVER_MAX_MESSAGE_EVENT_ID_EXTRA";

    public static final boolean DEBUG = false;

    public static final String BAD_FORMAT_DESTINATION_RECIPIENTS = "destination.recipients";
    public static final int LONG_POLL_TRIGGER_MINUTES = 20;
    public static final int MAX_NUMBER_OF_RETRIES = 20;

    /**
     * Delays of 15, 30, 60, 600 and 1200 seconds.
     */
    public static final long[] SEND_RETRY_DELAY_SECONDS = {
            15,
            30,
            TimeUnit.MINUTES.toSeconds(1),
            TimeUnit.MINUTES.toSeconds(10),
            TimeUnit.MINUTES.toSeconds(20)};

    /**
     * One minute, in milliseconds (60000).
     */
    public static final long TIME_UNTIL_PENDING = TimeUtils.minutesToMillis(1);

    /**
     * Short polling schedule, indexed by the iteration stored in MESSAGE_POLL_SYNC_ITERATION: 9
     * polls covering 300 seconds in all before polling stops.
     */
    public static final long[] POLL_DELAY_SECONDS = {
            15,
            15,
            15,
            15,
            30,
            30,
            60,
            60,
            60,
    };

    /**
     * Long polling schedule: 20 polls covering 5520 seconds (92 minutes) in all, with the last
     * eight 600 seconds apart.
     */
    public static final long[] POLL_DELAY_SECONDS_LONG = {
            15,
            15,
            15,
            15,
            30,
            30,
            60,
            60,
            120,
            120,
            120,
            120,
            600,
            600,
            600,
            600,
            600,
            600,
            600,
            600,
    };

    public static final Handler sHandler;
    public static final int SEND_THREAD_UPDATES_MSG = 1;
    public static final int CHECK_FOR_MESSAGE_ID = 2;

    static {
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Messages whose obj is not an AppAccount are dropped without action.
                if (!(msg.obj instanceof AppAccount)) {
                    return;
                }

                switch (msg.what) {
                    case SEND_THREAD_UPDATES_MSG:

                        // Removes every other pending SEND_THREAD_UPDATES_MSG, so a burst of
                        // queued updates collapses into this one sync.
                        removeMessages(msg.what);

                        startSync((AppAccount) msg.obj, SEND_THREAD_UPDATES_ACTION);
                        break;
                    case CHECK_FOR_MESSAGE_ID:
                        if ((Long) msg.obj > sMaxPushMessageId) {
                            setEnableAggressivePolling((AppAccount) msg.obj, true);
                            forceScheduleSyncPoll((AppAccount) msg.obj);
                        }
                        break;
                }
            }
        };
    }

    public static void enqueue(Intent intent) {
        EvernoteJobIntentService.enqueue(MessageSyncService.class, intent);
    }

    public static void handleSyncNotification(AppAccount account, int notificationId) {
        Intent i = new Intent();
        Global.accountManager().putAccount(i, account);
        i.setAction(PROCESS_PUSH_SYNC_NOTIFICATION_ACTION);
        i.putExtra(EXTRA_LOCAL_NOTIFICATION_ID, notificationId);
        enqueue(i);
    }

    /**
     * Writes messageId into the given field of the thread row. The row is updated only when the
     * stored value in idToCompare is null or lower and messageId does not exceed max_message_id,
     * so the stored id only moves forward. Example: stored 40, max 50: messageId 45 updates the
     * row; messageId 35 or 55 matches nothing and returns false.
     */
    public static boolean queueMessageThreadUpdate(@NonNull AppAccount account, String what, String field,
                                                   String idToCompare, long threadId, long messageId, UpdateSyncPreference flushTime) {
        int rows;
        try {
            ContentValues values = new ContentValues();
            // idToCompare is concatenated as a column name, not bound as an argument, so it must
            // be a column of the message threads table.
            String where = "(message_thread_id=?) AND ((" +
                    idToCompare + " IS NULL) OR (" + idToCompare + "<?)) AND (?<=max_message_id)";
            String[] args = new String[3];
            args[0] = Long.toString(threadId);
            args[1] = Long.toString(messageId);
            args[2] = Long.toString(messageId);
            values.put(field, messageId);
            rows = account.getWriteHelper().update(EvernoteContract.MessageThreads.CONTENT_URI,
                    values, where, args);
            if (rows > 0) {
                // NONE only writes the row; IMMEDIATE flushes on the next main-looper pass;
                // DELAYED waits 20 seconds so more updates can collapse into the same sync.
                switch (flushTime) {
                    case IMMEDIATE:
                        sHandler.sendMessage(sHandler.obtainMessage(SEND_THREAD_UPDATES_MSG, account));
                        break;
                    case DELAYED:
                        sHandler.sendMessageDelayed(sHandler.obtainMessage(SEND_THREAD_UPDATES_MSG, account),
                                TimeUnit.SECONDS.toMillis(20));
                        break;
                    case NONE:
                        break;
                }
                // The row still counts as updated; more than one matching row is only logged.
                if (rows > 1) {
                    LOGGER.error(what + " updated more than one row ... " + rows + " for " + where + " " + messageId);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("Error queuing message for " + what, e);
            return false;
        }
        return true;
    }

    /**
     * Read markers use the 20-second delayed flush.
     */
    public static void updateReadStatus(@NonNull AppAccount account, long threadId, long messageId) {
        updateReadStatus(account, threadId, messageId,
                UpdateSyncPreference.DELAYED);
    }

    /**
     * Deletions are flushed without delay.
     */
    public static void updateDeleteStatus(@NonNull AppAccount account, long threadId, long messageId) {
        updateDeleteStatus(account, threadId, messageId,
                UpdateSyncPreference.IMMEDIATE);
    }

    public static void updateOutboundMessageFailedState(@NonNull AppAccount account, long messageId, int failCount,
                                                        @NonNull OutboundMessageFailType failType) {
        updateOutboundMessageFailedState(account, messageId, failCount, failType, false);
    }

    public static boolean validateContactsWithServer(Context context, AppAccount account, List<Contact> contacts) {

        SyncConnection<MessageStore.Client> mc = null;

        try {
            // An account that is not logged in skips server validation and reports the contacts as
            // valid.
            if (!account.isLoggedIn()) {
                return true;
            }

            EvernoteSession session = EvernoteService.getSession(context, account.info());
            mc = session.getMessageStoreSyncConnection();
            MessageStore.Client client = mc.getClient();

            if (client != null) {
                client.validateContacts(session.getAuthenticationToken(), contacts);
            } else {
                LOGGER.error("Cannot get message store client");
                return false;
            }

        } catch (EDAMUserException e) {
            LOGGER.error("", e);
            return false;
        } catch (EDAMSystemException e) {
            LOGGER.error("", e);
            return false;
        } catch (TException e) {
            LOGGER.error("", e);
            return false;
        } catch (EDAMNotFoundException e) {
            LOGGER.error("", e);
            return false;
        } catch (Exception e) {
            LOGGER.error("Unexpected error syncing messages", e);
            return false;
        } finally {
            // Close errors are swallowed so they cannot replace the result computed above.
            try {
                if (mc != null) {
                    mc.close();
                }
            } catch (Exception ex) {
                // Ignore errors on cleanup
            }
        }
        return false;
    }

    public static void startSync(AppAccount account) {
        startSync(account, SYNC_ACTION);
    }

    public static void startPollSync(AppAccount account) {
        startSync(account, POLLING_SYNC_ACTION);
    }

    /**
     * Makes the stored participants of the thread match the server's list: rows for ids no longer
     * listed are deleted, then listed ids not yet stored are inserted. A thread with no
     * participant ids leaves the table untouched.
     */
    public final void addIdentitiesToMessageThread(@NonNull AppAccount account, MessageThread thread) {
        List<Long> identities = thread.isSetParticipantIds() ? thread.getParticipantIds() : null;
        if (identities == null || identities.size() == 0) {
            return;
        }

        long threadId = thread.getId();

        // One placeholder per id. Example: 3 ids give "?,?,?" and 4 selection arguments, the
        // thread id first.
        String placeholders = "?";
        for (int i = 1; i < identities.size(); i++) {
            placeholders += ",?";
        }

        String whereAdditional;
        String[] selectionArgs = new String[1 + identities.size()];

        whereAdditional = "message_thread_id=? AND participant_id NOT IN (" + placeholders + ")";
        selectionArgs[0] = Long.toString(threadId);
        for (int i = 0; i < identities.size(); i++) {
            selectionArgs[i + 1 /* slot 0 holds the threadId */] = Long.toString(identities.get(i));
        }

        SQLiteDatabase db = null;

        try {

            db = account.getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();

            account.getDeleteHelper().delete(EvernoteContract.MessageThreadParticipants.CONTENT_URI,
                    whereAdditional, selectionArgs);

            // Read after the delete, so it holds only ids that are still listed.
            Set<Long> existing;
            try {
                existing = QueryBuilder.db("message_thread_participants")
                        .projection("participant_id")
                        .select("message_thread_id", Long.toString(threadId))
                        .fetch(account.getDatabaseHelper().getReadableDatabase())
                        .toSet(Converter.LONG);
            } catch (Exception e) {
                LOGGER.error(e);
                return;
            }

            ContentValues values = new ContentValues(2);
            for (Long identity : identities) {
                if (!existing.contains(identity)) {
                    values.clear();
                    values.put("message_thread_id", threadId);
                    values.put("participant_id", identity);
                    account.getWriteHelper().insert(
                            EvernoteContract.MessageThreadParticipants.CONTENT_URI, values);
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            LOGGER.error("Error adding identities to thread", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

    }

    /**
     * Maps a locally created outbound thread id to the server thread that replaced it, or -1 when
     * there is none; -1 as input returns -1 without a query.
     */
    public static long checkForThreadForOutboundThread(@NonNull AppAccount account,
                                                       long originalOutboundMessageThreadId) {
        if (originalOutboundMessageThreadId == -1) {
            return -1;
        }
        // Holding mNewThreadCreatedLock keeps this lookup from interleaving with other holders of
        // the same lock.
        synchronized (mNewThreadCreatedLock) {
            Cursor cursor = null;
            try {
                String selection = "original_outbound_thread_id=?";
                String[] selectionArgs = {originalOutboundMessageThreadId + ""};
                Uri uri = EvernoteContract.MessageThreads.CONTENT_URI;
                String[] projection = new String[]{"message_thread_id"};

                cursor = account.getQueryHelper().query(uri, projection, selection, selectionArgs, null);

                if (cursor == null) {
                    LOGGER.error("Can't get cursor for checkForThreadForOutboundThread");
                    return -1;
                }
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }

            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {

                    }
                }
            }

        }
        return -1;
    }

    public static long send(@NonNull AppAccount account, com.evernote.edam.messagestore.Message msg,
                            long originalOutboundMessageThreadId) {
        return send(account, msg, null, originalOutboundMessageThreadId);
    }

    /**
     * Schedules the next poll job. A send, or startPolling, restarts at iteration 0; a finished
     * poll continues at the stored iteration plus one; otherwise nothing is scheduled. Polling
     * ends once the iteration passes the end of its table.
     */
    @SuppressLint("CommitPrefEdits")
    public static void scheduleSyncPoll(@NonNull AppAccount account, Intent outcome, MessagesSentTo sentTo,
                                        boolean startPolling) {

        boolean longPolling = false;

        if (sentTo.any()) {

            boolean atLeastOneThreadWithoutPartnerMessagesInMoreThanTwentyMinutes = false;

            // A send to an outbound thread, or to any thread whose partner has not written in the
            // last 20 minutes, selects the long schedule.
            if (sentTo.outboundThreadIds.size() > 0) {
                atLeastOneThreadWithoutPartnerMessagesInMoreThanTwentyMinutes = true;
            } else if (sentTo.threadIds.size() > 0) {
                for (long threadId : sentTo.threadIds) {
                    if (!messageRecentlyReceivedFromThread(account, threadId)) {
                        atLeastOneThreadWithoutPartnerMessagesInMoreThanTwentyMinutes = true;
                        break;
                    }
                }
            }

            if (atLeastOneThreadWithoutPartnerMessagesInMoreThanTwentyMinutes) {
                LOGGER.debug("Using long delay polling");
                longPolling = true;
                account.pref().AGGRESSIVE_MESSAGE_POLLING_LONG.setValue(true);
            }
        }

        int iteration = -1;
        int previousIteration = -1;

        // Only a poll-triggered sync reads back the stored iteration and schedule choice; any
        // other outcome starts a fresh cycle.
        if (outcome != null && POLLING_SYNC_ACTION.equals(outcome.getAction())) {
            // this is a sync at the end of a polling cycle
            previousIteration = account.pref().MESSAGE_POLL_SYNC_ITERATION.getValue();
            if (previousIteration != -1) {
                longPolling = account.pref().AGGRESSIVE_MESSAGE_POLLING_LONG.getValue();
                LOGGER.debug("This is a polling sync action, previous iteration is " + previousIteration +
                        " and long sync polling is " + longPolling);
            }
        }

        if (sentTo.any() || startPolling) {
            iteration = 0; // we sent a message, so reset the polling time
        } else if (previousIteration != -1) {
            iteration = previousIteration + 1; // polling, so increment the previous iteration
        }

        if (iteration == -1) {
            // nothing sent and no polling cycle in progress
            return;
        }

        long[] delays = longPolling ? POLL_DELAY_SECONDS_LONG : POLL_DELAY_SECONDS;

        // The stored iteration is left unchanged here; only the long-schedule flag is cleared.
        if (iteration >= delays.length) {
            if (longPolling) {
                account.pref().AGGRESSIVE_MESSAGE_POLLING_LONG.setValue(false);
            }
            return;
        }

        account.pref().MESSAGE_POLL_SYNC_ITERATION.setValue(iteration);

        // The job runs between half the delay and the full delay. Example: iteration 4 on the
        // short table is 30 seconds, giving a 15 to 30 second window.
        long seconds = delays[iteration];
        long ms = TimeUnit.SECONDS.toMillis(seconds);
        new JobRequest.Builder("MessagePollSyncJob")
                .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), account))
                .setExecutionWindow(ms / 2, ms)
                // don't sync if no network
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .scheduleAsync();
    }

    /**
     * Starts a short-schedule cycle at iteration 0, so the first poll runs 7.5 to 15 seconds from
     * now.
     */
    public static void forceScheduleSyncPoll(@NonNull AppAccount account) {
        scheduleSyncPoll(account, null, new MessagesSentTo(), true);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setEnableAggressivePolling(AppAccount account, boolean bool) {
        account.pref().AGGRESSIVE_MESSAGE_POLLING.setValue(bool);
    }

    /**
     * True when the first message row returned for the thread was received within the last
     * LONG_POLL_TRIGGER_MINUTES. A missing cursor, row or timestamp returns false, which the
     * caller treats as a quiet thread and answers with long polling.
     */
    public static boolean messageRecentlyReceivedFromThread(@NonNull AppAccount account, long threadId) {
        Uri uri = EvernoteContract.MessageThreads.CONTENT_URI.buildUpon()
                .appendPath(threadId + "")
                .appendPath("messages")
                .build();

        // strftime('%s') yields whole seconds, so the value has second precision even after
        // scaling to milliseconds.
        String[] projection = new String[]{"(strftime('%s', received_at) * 1000)"};
        Cursor cursor = null;

        try {
            cursor = account.getQueryHelper().query(uri, projection, null, null, null);
            if (cursor == null) {
                LOGGER.error("Can't get cursor for messageRecentlyReceivedFromThread");
                return false;
            }
            if (cursor.moveToNext()) {
                if (cursor.isNull(0)) {
                    LOGGER.error("No received_at");
                    return false;
                }
                long lastMessageReceivedAt = cursor.getLong(0);
                return lastMessageReceivedAt > System.currentTimeMillis() -
                        TimeUnit.MINUTES.toMillis(LONG_POLL_TRIGGER_MINUTES);
            }
            LOGGER.error("messageRecentlyReceivedFromThread: Cannot move to next");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the count of message rows deleted; the attachment delete that follows does not add
     * to it.
     */
    public static int removeOutboundMessage(@NonNull AppAccount account, long messageId) {
        Uri uri = EvernoteContract.OutboundMessages.CONTENT_URI;
        int deleted = account.getDeleteHelper().delete(uri.buildUpon()
                .appendPath(Long.toString(messageId))
                .build(), null, null);

        account.getDeleteHelper().delete(uri.buildUpon()
                .appendPath(Long.toString(messageId))
                .appendPath("attachments")
                .build(), null, null);

        return deleted;
    }

    public static void removeOutboundThread(@NonNull AppAccount account, long originalOutboundMessageThreadId) {
        Uri uri = Uri.withAppendedPath(EvernoteContract.OutboundMessageThreads.CONTENT_URI, originalOutboundMessageThreadId + "");
        int deleted = account.getDeleteHelper().delete(uri, null, null);
        // A count other than one is only logged; the participant rows are deleted regardless.
        if (deleted != 1) {
            LOGGER.error("Removing outbound thread found not 1 thread for " + uri + " :" + deleted);
        }
        account.getDeleteHelper().delete(Uri.withAppendedPath(uri, "participants"), null, null);
    }

    /**
     * True only when fromUserId is the current user, messageId is above the stored last-read id,
     * and every message after that id up to messageId was sent by the current user. Example: last
     * read 10, messages 11 and 12 both from the user: 12 gives true; if 11 came from someone else,
     * false.
     */
    public static boolean shouldUpdateMaxReadMessageId(@NonNull AppAccount account, long threadId, long messageId, long fromUserId) {
        // ignore read messages from anyone but the current user
        if (fromUserId != account.getUserId()) {
            return false;
        }

        Cursor cursor = null;
        try {
            long max = account.messages().queryThread(threadId).getLastReadMessageId();

            // if it's less than the one we set, bail
            if (max >= messageId) {
                return false;
            }

            // check that the message is one we sent
            String[] projection = new String[]{
                    "message_id", "sender_id"
            };

            Uri uri = EvernoteContract.MessageThreads.CONTENT_URI.buildUpon()
                    .appendPath(threadId + "")
                    .appendPath("messages")
                    .build();

            String where = "message_id>?";
            String[] args = new String[]{
                    Long.toString(max)
            };

            cursor = account.getQueryHelper().query(uri, projection, where, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // the moment we see a message from someone else it's time to bail
                    if (cursor.getInt(1) != account.getUserId()) {
                        return false;
                    } else if (cursor.getLong(0) == messageId) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged and answered with false.
            LOGGER.error("shouldUpdateMaxReadMessageId didn't go as expected.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * How soon queueMessageThreadUpdate triggers the thread-update sync after a row changes.
     */
    public enum UpdateSyncPreference {
        NONE,
        IMMEDIATE,
        DELAYED
    }

    public static final Object mNewThreadCreatedLock = new Object();
    public static final Object sSendMessageLock = new Object();

    public static long sMaxPushMessageId;

    /**
     * Thread ids that messages were sent to in one sync pass; scheduleSyncPoll uses it to choose
     * and restart the polling schedule.
     */
    public static class MessagesSentTo {

        public final Set<Long> threadIds;
        public final Set<Long> outboundThreadIds;
        public boolean hadAttachments;

        private MessagesSentTo() {
            threadIds = new HashSet<>();
            outboundThreadIds = new HashSet<>();
            hadAttachments = false;
        }

        /**
         * hadAttachments does not count; only a thread id in either set does.
         */
        public boolean any() {
            return threadIds.size() > 0 ||
                    outboundThreadIds.size() > 0;
        }
    }
}
