/*
 * Background job service that keeps the local messaging database in step with the message store
 * server. It sends queued outbound messages, pushes pending block, read and delete changes,
 * downloads sync chunks of threads, identities, messages and thread changes, and schedules retry
 * and poll jobs. Static entry points such as send, updateReadStatus and startSync write rows
 * through the account's content helpers and enqueue an intent; onHandleWork then routes each
 * intent by action to a full sync, push chunk processing, a notification reply or a thread update
 * push. A message to new contacts first waits in an outbound thread, which is folded into the real
 * server thread under mNewThreadCreatedLock once the server creates it. The instance fields
 * mIsFullSync and mScheduleSendRetrySeconds are reset at the start of each work item or sync run
 * and read by later steps of the same run.
 */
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
import android.text.TextUtils;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.messagestore.CreateMessageThreadResult;
import com.evernote.edam.messagestore.CreateMessageThreadSpec;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.notestore.NotebookShareTemplate;
import com.evernote.edam.type.SharedNote;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.ui.notebook.NotebookShareUtil;
import com.evernote.util.SystemUtils;
import java.util.ArrayList;
import android.util.Pair;
import com.evernote.Pref;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.Identity;
import com.evernote.edam.utility.MessageNotification;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.provider.QueryHelper;
import com.evernote.publicinterface.NoteLinkHelper;
import ext.android.content.ContextKt;
import com.evernote.edam.messagestore.MessageThreadChangeType;
import com.evernote.edam.messagestore.UserThread;
import android.os.Bundle;
import androidx.core.app.RemoteInput;
import org.json.JSONArray;
import com.evernote.edam.messagestore.MessageSyncFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.Evernote;
import com.evernote.edam.notestore.SyncState;
import com.evernote.messaging.MessageThreadParticipant;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.MessagingGAHelper;
import com.obnevio.profile.db.ProfileDbUtil;
import android.content.BroadcastReceiver;
import com.evernote.messaging.IdentityUtil;
import java.util.ListIterator;

/**
 * Extends the job intent service base class: the static helpers can be called from any thread and
 * hand work over by enqueueing intents, while the two instance fields are set by one work item and
 * read by later steps of that same item.
 */
public class MessageSyncService extends EvernoteJobIntentService {
    /**
     * Smallest retry delay in seconds chosen by failed sends during the current sync run; sync
     * sets it to Integer.MAX_VALUE as a "nothing to schedule" marker, and a first failure (attempt
     * count 0) lowers it to 15.
     */
    public long mScheduleSendRetrySeconds;

    /**
     * Whether the current sync is a full sync
     */
    public boolean mIsFullSync;

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    /**
     * Action strings handled by onHandleWork; its switch compares against identical string
     * literals, so a changed constant must be changed there as well.
     */
    public static final String SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.SYNC_ACTION";
    public static final String POLLING_SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION";
    public static final String SEND_MESSAGE_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION";
    public static final String SEND_BLOCKED_UPDATES_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION";
    public static final String PROCESS_PUSH_SYNC_NOTIFICATION_ACTION =
            "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION";
    public static final String REPLY_RECEIVED_ACTION = "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION";
    public static final String SEND_THREAD_UPDATES_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION";

    /**
     * Id under which PushMessageProcessor holds the pushed notification; onHandleWork reads it
     * with a default of 0.
     */
    public static final String EXTRA_LOCAL_NOTIFICATION_ID = "EXTRA_LOCAL_NOTIFICATION_ID";
    /**
     * Key of the reply text inside the RemoteInput results bundle, not a plain intent extra;
     * sendReply reads it from that bundle.
     */
    public static final String REPLY_EXTRA = "com.evernote.client.MessageStoreSyncService.EXTRA_REPLY";
    public static final String RANDOM_EXTRA = "com.evernote.client.MessageStoreSyncService.RANDOM_EXTRA";
    /**
     * Thread that a notification reply goes to; sendReply drops the reply when this extra is
     * absent (default -1).
     */
    public static final String THREAD_ID_EXTRA = "com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA";
    /**
     * Server max message event id set by startSync when a SyncState is given, so sync can skip its
     * own getSyncState call.
     */
    public static final String SERVER_MAX_MESSAGE_EVENT_ID_EXTRA = "SERVER_MAX_MESSAGE_EVENT_ID_EXTRA";

    public static final boolean DEBUG = false;

    /**
     * Parameter name set on the BAD_DATA_FORMAT error raised for recipient problems;
     * sendQueuedMessages matches the same text, ignoring case, to fail the outbound thread's
     * contacts.
     */
    public static final String BAD_FORMAT_DESTINATION_RECIPIENTS = "destination.recipients";
    /**
     * Window used by messageRecentlyReceivedFromThread: when the newest received message of a
     * thread is older than 20 minutes, scheduleSyncPoll switches to the long poll table.
     */
    public static final int LONG_POLL_TRIGGER_MINUTES = 20;
    /**
     * Same limit as the literal 20 in the selections of sendQueuedMessages: rows with 20 or more
     * attempts are no longer picked up.
     */
    public static final int MAX_NUMBER_OF_RETRIES = 20;

    /**
     * Retry delay indexed by how many send attempts a message already has: count 0 waits 15 s, 1
     * waits 30 s, 2 waits 60 s, 3 waits 600 s, 4 waits 1200 s. getRetrySeconds only looks at
     * counts below the length 5, and sendQueuedMessages takes nothing from the table once a
     * message has 5 or more attempts.
     */
    public static final long[] SEND_RETRY_DELAY_SECONDS = {
            15,
            30,
            TimeUnit.MINUTES.toSeconds(1),
            TimeUnit.MINUTES.toSeconds(10),
            TimeUnit.MINUTES.toSeconds(20)};

    /**
     * One minute in milliseconds; an unsent message whose sent_at is at least this old is listed
     * in the MESSAGE_SENDING_FAILED broadcast.
     */
    public static final long TIME_UNTIL_PENDING = TimeUtils.minutesToMillis(1);

    /**
     * Short poll schedule indexed by poll iteration; nine steps adding up to 300 s, so without a
     * reset polling ends about five minutes after it starts.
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
     * Long poll schedule used while AGGRESSIVE_MESSAGE_POLLING_LONG is set; twenty steps adding up
     * to 5520 s, about 92 minutes, with the last eight steps ten minutes apart.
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

    /**
     * Main-thread handler that turns queued thread-update requests into service work; a message
     * must carry the AppAccount as its obj or it is ignored.
     */
    public static final Handler sHandler;
    /**
     * What codes handled by sHandler; SEND_THREAD_UPDATES_MSG is posted by
     * queueMessageThreadUpdate, immediately or after 20 s.
     */
    public static final int SEND_THREAD_UPDATES_MSG = 1;
    public static final int CHECK_FOR_MESSAGE_ID = 2;

    static {
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Anything posted without an AppAccount object is dropped before the switch.
                if (!(msg.obj instanceof AppAccount)) {
                    return;
                }

                switch (msg.what) {
                    case SEND_THREAD_UPDATES_MSG:

                        // Clears every other pending message of this kind before starting work, so
                        // a burst of delayed read updates collapses into one
                        // SEND_THREAD_UPDATES_ACTION run.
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

    /**
     * Single path by which intents reach this service's job queue; every static starter below ends
     * here.
     */
    public static void enqueue(Intent intent) {
        EvernoteJobIntentService.enqueue(MessageSyncService.class, intent);
    }

    /**
     * Queues processing of a pushed notification; the sync chunk itself is not in the intent but
     * stays with PushMessageProcessor under notificationId.
     */
    public static void handleSyncNotification(AppAccount account, int notificationId) {
        Intent i = new Intent();
        Global.accountManager().putAccount(i, account);
        i.setAction(PROCESS_PUSH_SYNC_NOTIFICATION_ACTION);
        i.putExtra(EXTRA_LOCAL_NOTIFICATION_ID, notificationId);
        enqueue(i);
    }

    /**
     * Records a pending read or delete position in the local-only column named by field and
     * optionally arranges for it to be pushed; returns true only when a thread row changed. The
     * row changes only if idToCompare, the server-confirmed column, is null or below messageId and
     * messageId does not exceed max_message_id. Example: confirmed 10 and max 15: messageId 12
     * writes 12 and returns true, while 20 or 9 match no row and return false without scheduling
     * anything.
     */
    public static boolean queueMessageThreadUpdate(@NonNull AppAccount account, String what, String field,
                                                   String idToCompare, long threadId, long messageId, UpdateSyncPreference flushTime) {
        int rows;
        try {
            ContentValues values = new ContentValues();
            // Column names are concatenated into the SQL, so callers pass fixed column names; the
            // ids go through bind arguments, with messageId bound twice.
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
                // IMMEDIATE posts to the main handler now, DELAYED after 20 s so several reads in
                // a row share one push, and NONE leaves the value for the next sendUpdate*Status
                // pass of sync.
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
                // More than one matching row for one thread id is logged but still counts as
                // success.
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
     * Read positions default to a 20 s delayed flush, so moving through a thread does not send one
     * request per message.
     */
    public static void updateReadStatus(@NonNull AppAccount account, long threadId, long messageId) {
        updateReadStatus(account, threadId, messageId,
                UpdateSyncPreference.DELAYED);
    }

    /**
     * Delete positions default to an immediate flush.
     */
    public static void updateDeleteStatus(@NonNull AppAccount account, long threadId, long messageId) {
        updateDeleteStatus(account, threadId, messageId,
                UpdateSyncPreference.IMMEDIATE);
    }

    /**
     * Records attempt bookkeeping without marking the message as sent; the five-argument form with
     * success=true also stamps sent_at.
     */
    public static void updateOutboundMessageFailedState(@NonNull AppAccount account, long messageId, int failCount,
                                                        @NonNull OutboundMessageFailType failType) {
        updateOutboundMessageFailedState(account, messageId, failCount, failType, false);
    }

    /**
     * Asks the message store to validate contacts and reduces the outcome to a boolean: true when
     * the call returns or when the account is logged out, false when no client is available or any
     * exception is thrown, so callers cannot tell which contact failed. The sync connection is
     * closed in finally whatever happens.
     */
    public static boolean validateContactsWithServer(Context context, AppAccount account, List<Contact> contacts) {

        SyncConnection<MessageStore.Client> mc = null;

        try {
            if (!account.isLoggedIn()) {
                return true;
            }

            EvernoteSession session = EvernoteService.getSession(context, account.info());
            mc = session.getMessageStoreSyncConnection();
            MessageStore.Client client = mc.getClient();

            if (client != null) {
                client.validateContacts(session.getAuthenticationToken(), contacts);
                return true;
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
            try {
                if (mc != null) {
                    mc.close();
                }
            } catch (Exception ex) {
                // Ignore errors on cleanup
            }
        }
    }

    public static void startSync(AppAccount account) {
        startSync(account, SYNC_ACTION);
    }

    /**
     * Queues a full sync whose action tells scheduleSyncPoll to continue the current poll cycle
     * rather than start a fresh one.
     */
    public static void startPollSync(AppAccount account) {
        startSync(account, POLLING_SYNC_ACTION);
    }

    /**
     * Makes the stored participant rows of a thread equal to thread.participantIds: rows for ids
     * no longer listed are deleted, then listed ids not yet stored are inserted. Example: server
     * ids [5, 7] and stored [3, 5] give a delete of 3 and an insert of 7. A thread without
     * participant ids leaves the stored participants untouched.
     */
    public final void addIdentitiesToMessageThread(@NonNull AppAccount account, MessageThread thread) {
        List<Long> identities = thread.isSetParticipantIds() ? thread.getParticipantIds() : null;
        if (identities == null || identities.size() == 0) {
            return;
        }

        long threadId = thread.getId();

        // One placeholder per id, e.g. three ids give "?,?,?", matching the selectionArgs filled
        // below after the thread id.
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
            // The delete and inserts below go through the account helpers while this transaction
            // on the writable database is open; it is marked successful only if
            // setTransactionSuccessful is reached.
            db.beginTransaction();

            account.getDeleteHelper().delete(EvernoteContract.MessageThreadParticipants.CONTENT_URI,
                    whereAdditional, selectionArgs);

            Set<Long> existing;
            try {
                // Read after the delete, so the set holds only ids that are still wanted and
                // already stored.
                existing = QueryBuilder.db("message_thread_participants")
                        .projection("participant_id")
                        .select("message_thread_id", Long.toString(threadId))
                        .fetch(account.getDatabaseHelper().getReadableDatabase())
                        .toSet(Converter.LONG);
            } catch (Exception e) {
                LOGGER.error(e);
                // Returning here skips setTransactionSuccessful, so the transaction ends in
                // finally without being marked successful.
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
     * Finds the real message thread that replaced an outbound thread through
     * original_outbound_thread_id, or -1 when the hint is -1, nothing matches or the query fails.
     * It holds mNewThreadCreatedLock, the lock saveNewThreadForOutboundThread holds while moving
     * an outbound thread into a real one, so the lookup never runs in the middle of that move.
     */
    public static long checkForThreadForOutboundThread(@NonNull AppAccount account,
                                                       long originalOutboundMessageThreadId) {
        if (originalOutboundMessageThreadId == -1) {
            return -1;
        }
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

    /**
     * Queues msg without a destination, relying on the given outbound thread id, or on the real
     * thread that replaced it, to route the message.
     */
    public static long send(@NonNull AppAccount account, com.evernote.edam.messagestore.Message msg,
                            long originalOutboundMessageThreadId) {
        return send(account, msg, null, originalOutboundMessageThreadId);
    }

    /**
     * Decides whether to schedule the next poll sync job and how soon. A send or startPolling
     * resets the iteration to 0, a POLLING_SYNC_ACTION outcome continues from the stored
     * iteration, and anything else returns without scheduling. The long table is chosen when a
     * send went to an outbound thread or to a thread without a received message in the last 20
     * minutes; a continuing cycle keeps the table it started with. Example: short table and stored
     * iteration 3 give iteration 4 and a 30 s delay.
     */
    @SuppressLint("CommitPrefEdits")
    public static void scheduleSyncPoll(@NonNull AppAccount account, Intent outcome, MessagesSentTo sentTo,
                                        boolean startPolling) {

        boolean longPolling = false;

        // The choice of the long table is kept in a pref because later poll runs carry no send
        // information to decide it again.
        if (sentTo.any()) {

            boolean atLeastOneThreadWithoutPartnerMessagesInMoreThanTwentyMinutes = false;

            // A send to an outbound thread is a brand-new conversation, which always uses the long
            // table.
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

        // Only a polling run reads the stored iteration; a stored -1 means no cycle is active.
        if (outcome != null && POLLING_SYNC_ACTION.equals(outcome.getAction())) {
            // this is a sync at the end of a polling cycle
            previousIteration = account.pref().MESSAGE_POLL_SYNC_ITERATION.getValue();
            if (previousIteration != -1) {
                longPolling = account.pref().AGGRESSIVE_MESSAGE_POLLING_LONG.getValue();
                LOGGER.debug("This is a polling sync action, previous iteration is " + previousIteration +
                        " and long sync polling is " + longPolling);
            }
        }

        // startPolling forces a fresh cycle even with nothing sent, which is how
        // forceScheduleSyncPoll and sync restart polling.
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

        // Past the last table entry the cycle ends: nothing is scheduled and the long flag is
        // cleared, so the next send starts from the short table unless it picks long again.
        // Example: short table, iteration 9 equals its length 9 and stops.
        if (iteration >= delays.length) {
            if (longPolling) {
                account.pref().AGGRESSIVE_MESSAGE_POLLING_LONG.setValue(false);
            }
            return;
        }

        // Stored before scheduling so the next POLLING_SYNC_ACTION run continues from this step.
        account.pref().MESSAGE_POLL_SYNC_ITERATION.setValue(iteration);

        long seconds = delays[iteration];
        long ms = TimeUnit.SECONDS.toMillis(seconds);
        // The job may run anywhere from half the delay to the full delay, e.g. a 60 s step runs
        // between 30 s and 60 s, and only with a network connection.
        new JobRequest.Builder("MessagePollSyncJob")
                .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), account))
                .setExecutionWindow(ms / 2, ms)
                // don't sync if no network
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .scheduleAsync();
    }

    /**
     * Starts a poll cycle at iteration 0 with nothing sent and no outcome intent, using the long
     * table only if its pref flag is already set.
     */
    public static void forceScheduleSyncPoll(@NonNull AppAccount account) {
        scheduleSyncPoll(account, null, new MessagesSentTo(), true);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setEnableAggressivePolling(AppAccount account, boolean bool) {
        account.pref().AGGRESSIVE_MESSAGE_POLLING.setValue(bool);
    }

    /**
     * Returns true when the first message row the provider returns for the thread has a
     * received_at within the last LONG_POLL_TRIGGER_MINUTES. The projection turns the stored
     * received_at text into epoch milliseconds with SQLite strftime('%s') times 1000. A missing
     * cursor, no rows or a null received_at all give false, which makes scheduleSyncPoll choose
     * the long table. Example: received 5 minutes ago gives true, 30 minutes ago gives false.
     */
    public static boolean messageRecentlyReceivedFromThread(@NonNull AppAccount account, long threadId) {
        Uri uri = EvernoteContract.MessageThreads.CONTENT_URI.buildUpon()
                .appendPath(threadId + "")
                .appendPath("messages")
                .build();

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
     * Deletes an outbound message and then its attachment rows; the result counts only message
     * rows, so 0 means no such message existed.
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

    /**
     * Deletes the outbound thread row and then its participant rows; a count other than 1 is only
     * logged and the participant delete still runs.
     */
    public static void removeOutboundThread(@NonNull AppAccount account, long originalOutboundMessageThreadId) {
        Uri uri = Uri.withAppendedPath(EvernoteContract.OutboundMessageThreads.CONTENT_URI, originalOutboundMessageThreadId + "");
        int deleted = account.getDeleteHelper().delete(uri, null, null);
        if (deleted != 1) {
            LOGGER.error("Removing outbound thread found not 1 thread for " + uri + " :" + deleted);
        }
        account.getDeleteHelper().delete(Uri.withAppendedPath(uri, "participants"), null, null);
    }

    /**
     * Decides whether a message seen in sync should advance the thread's last read position: only
     * for the current user's own message beyond the stored last read id, and only when every
     * message the provider returns after that id, up to this one, was also sent by the current
     * user. Example: last read 10, messages 11 and 12 both from the user, message 12 gives true;
     * if 11 came from someone else the answer is false, so that reply stays unread. Errors are
     * logged and give false.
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
            LOGGER.error("shouldUpdateMaxReadMessageId didn't go as expected.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * How quickly a locally queued read or delete position is pushed: NONE waits for the next
     * sync, IMMEDIATE posts now, DELAYED posts after 20 s.
     */
    public enum UpdateSyncPreference {
        NONE,
        IMMEDIATE,
        DELAYED
    }

    /**
     * Serializes lookups of, and moves from, outbound threads to real threads.
     */
    public static final Object mNewThreadCreatedLock = new Object();
    /**
     * Serializes the whole of send, so one send's private-thread lookup and outbound-thread insert
     * finish before another send starts.
     */
    public static final Object sSendMessageLock = new Object();

    /**
     * Highest first-message id seen in pushed chunks; it starts at 0 and
     * processPushSyncNotification only ever raises it.
     */
    public static long sMaxPushMessageId = 0;

    /**
     * Collects, during one run of sendQueuedMessages, the real and outbound thread ids that got
     * send attempts and whether stored messages had attachments; scheduleSyncPoll and sync read it
     * afterwards. Ids are added before each send is tried, so a failed send still counts.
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
         * True when at least one thread of either kind was recorded.
         */
        public boolean any() {
            return threadIds.size() > 0 ||
                    outboundThreadIds.size() > 0;
        }
    }

    /**
     * Inserts a thread row linking a server thread id to the outbound thread it replaces, before
     * any sync has stored that thread.
     */
    public final void addThread(@NonNull AppAccount account, long messageThreadId, long originalOutboundThreadId, boolean isGroup) {
        ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        values.put("message_thread_id", messageThreadId);
        values.put("group_thread", isGroup);
        account.getWriteHelper().insert(EvernoteContract.MessageThreads.CONTENT_URI, values);
    }

    /**
     * Delivers message to the server and returns the message as stored there. A destination with a
     * thread id uses sendMessageToThread and returns the server's copy; otherwise
     * createMessageThread builds a new thread with the recipients, and since its result carries
     * only ids, the local message is filled with those ids, the current user as sender, the local
     * clock as sent time and reshare off. Notebook attachments have their cached notebook entries
     * invalidated first.
     */
    public final com.evernote.edam.messagestore.Message createOrSendToThread(@NonNull AppAccount account, EvernoteSession session, MessageStore.Client client, com.evernote.edam.messagestore.Message message, Destination destination)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException, EDAMInvalidContactsException {
        // Rejects a missing session, client or destination, a destination with neither thread id
        // nor recipients, and a recipient list that is set but empty.
        if (session == null || client == null || destination == null || !(destination.isSetMessageThreadId() || destination.isSetRecipients()) || !(!destination.isSetRecipients() || destination.getRecipients().size() >= 1)) {
            throw new IllegalArgumentException("invalid parameters : session = " + session + ", client = " + client + ", destination = " + destination);
        }

        if (message.isSetAttachments()) {
            for (MessageAttachment ma : message.getAttachments()) {
                if (ma.getType() == MessageAttachmentType.NOTEBOOK) {
                    account.notebooks().invalidateNotebookCache(ma.getGuid());
                }
            }
        }

        if (destination.isSetMessageThreadId()) {
            message.setMessageThreadId(destination.getMessageThreadId());
            return client.sendMessageToThread(session.getAuthenticationToken(), message);

        } else {
            CreateMessageThreadSpec spec = new CreateMessageThreadSpec();
            spec.setMessage(message);
            spec.setParticipants(destination.getRecipients());
            // More than one recipient makes a group thread; exactly one makes a private thread.
            spec.setGroupThread(destination.getRecipients().size() <= 1 ? false : true);
            CreateMessageThreadResult result = client.createMessageThread(session.getAuthenticationToken(), spec);
            message.setMessageThreadId(result.getMessageThreadId());
            message.setId(result.getMessageId());
            message.setReshareMessage(false);
            message.setSenderId(account.getUserId());
            message.setSentAt(System.currentTimeMillis());
            return message;
        }
    }

    /**
     * Checks whether a thread change with this id is already stored under its thread; a change
     * without id or thread id, or a failed query, counts as absent.
     */
    public final boolean doesMessageThreadChangeExist(@NonNull AppAccount account, MessageThreadChange mtc) {
        if (!mtc.isSetId() || !mtc.isSetMessageThreadId()) {
            LOGGER.error("Received MessageThreadChange with no ID or thread id...");
            return false;
        }
        Cursor c = null;
        try {

            Uri uri = EvernoteContract.MessageThreads.CONTENT_URI
                    .buildUpon()
                    .appendPath("" + mtc.getMessageThreadId())
                    .appendPath("messagethreadchanges")
                    .appendPath("" + mtc.getId()).build();


            c = account.getQueryHelper().query(uri, null, null, null, null);
            if (c == null) {
                LOGGER.debug("Cannot message thread message");
                return false;
            }
            return c.getCount() != 0;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns true if a thread row with this server id exists, even when it already points to
     * another outbound thread, which is only logged; false when absent or when the query fails.
     */
    public final boolean doesThreadExist(@NonNull AppAccount account, long messageThreadId, long originalOutboundThreadId) {
        Uri threadsUri = Uri.withAppendedPath(
                EvernoteContract.MessageThreads.CONTENT_URI, "" + messageThreadId);
        String[] projection = {"original_outbound_thread_id"};
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(threadsUri, projection, null, null, null);
            if (cursor == null) {
                LOGGER.error("Can't get cursor for doesThreadExist");
                return false;
            }
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0) && cursor.getLong(0) != originalOutboundThreadId) {
                    LOGGER.error("doesThreadExist found thread " + messageThreadId
                            + " but with the an existing  outbound thread id " + cursor.getLong(0) + " and we have " +
                            originalOutboundThreadId);
                }
                return true;
            } else {
                return false;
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

    /**
     * Reads the stored attachment rows of an outbound message into message and, for rows with a
     * privilege set, first shares the note or notebook with the recipients. Recipients come from
     * the destination or else from the thread's participants. Once sharing is settled the
     * privilege column is cleared so a later retry does not share again. Thrift, system and other
     * unexpected failures are rethrown so the whole send fails and is retried with the privilege
     * still pending, while an EDAMUserException is logged and the attachment is still sent.
     */
    public final void fillOutboundMessageAttachments(@NonNull AppAccount account, com.evernote.edam.messagestore.Message message, long outboundMessageId, Destination destination) throws Exception {
        Cursor attachments = null;
        try {

            Uri attachmentsUri = EvernoteContract.OutboundMessages.CONTENT_URI
                    .buildUpon()
                    .appendPath(Long.toString(outboundMessageId))
                    .appendPath("attachments").build();

            String[] attachmentsProjection = {"guid", "shard_id", "type", "title", "snippet", "privilege", "id", "user_id"};
            attachments = account.getQueryHelper().query(attachmentsUri, attachmentsProjection, null, null, null);

            if (attachments == null) {
                LOGGER.error("Cannot get attachments cursor");
                return;
            }

            // Attachment order follows the cursor rows; the query gives no sort order.
            while (attachments.moveToNext()) {
                MessageAttachment attachment = new MessageAttachment();
                attachment.setGuid(attachments.getString(0));
                attachment.setShardId(attachments.getString(1));
                attachment.setType(MessageAttachmentType.findByValue(attachments.getInt(2)));
                attachment.setUserId(attachments.getInt(7));
                if (!attachments.isNull(3)) {
                    attachment.setTitle(attachments.getString(3));
                }
                if (!attachments.isNull(4)) {
                    attachment.setSnippet(attachments.getString(4));
                }

                boolean hasAttachmentBeenStripped = false;
                // Only rows with a privilege need a share before the message can be sent.
                if (!attachments.isNull(5)) {
                    // Set once the pending privilege has been handled and should be cleared in the db
                    boolean hasAttachmentPermissionsBeenStripped = false;
                    try {
                        Set<Contact> recipients;
                        if (destination.getRecipients() != null && !destination.getRecipients().isEmpty()) {
                            recipients = new HashSet<>(destination.getRecipients());
                        } else {
                            // The thread's participant set leaves out the current user and is null
                            // when the thread has no participant rows.
                            recipients = getContactsFromThreadId(account, destination.getMessageThreadId());
                        }
                        // With no recipients the share is skipped and the privilege cleared, but
                        // the attachment is still sent.
                        if (recipients == null) {
                            hasAttachmentPermissionsBeenStripped = true;
                            LOGGER.error("Couldn't share attachment, recipients were null");
                        } else {
                            if (attachment.getType() == MessageAttachmentType.NOTE) {

                                // A first failure retries once with the guid from getUpdatedGuid,
                                // in case the note was given a new guid after the attachment was
                                // queued.
                                boolean processed = processNoteAttachment(account, attachment);
                                if (!processed) {
                                    String updatedGuid = EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0);
                                    if (updatedGuid != null && !updatedGuid.equals(attachment.getGuid())) {
                                        attachment.setGuid(updatedGuid);
                                    }

                                    processed = processNoteAttachment(account, attachment);
                                }

                                if (processed) {
                                    SingleNoteShareClient shareClient = account.singleNoteShareClient();
                                    List<SharedNote> sharedNotes;
                                    // Sharing into an existing thread passes its id; a new thread
                                    // passes only the recipient contacts.
                                    if (destination.isSetMessageThreadId()) {
                                        LOGGER.info("Sharing note to thread id: " + destination.getMessageThreadId());
                                        sharedNotes = shareClient.share(attachment.getGuid(), recipients,
                                                SharedNotePrivilegeLevel.findByValue(attachments.getInt(5)),
                                                destination.getMessageThreadId());
                                    } else {
                                        LOGGER.info("Sharing note to recipients");
                                        sharedNotes = shareClient.share(attachment.getGuid(), recipients,
                                                SharedNotePrivilegeLevel.findByValue(attachments.getInt(5)));
                                    }
                                    LOGGER.info("Successfully shared note: " + (sharedNotes != null && !sharedNotes.isEmpty()));
                                    try {
                                        account.notes().updateSharedNotesOfNote(attachment.getGuid(), sharedNotes);
                                    } catch (Throwable t) {
                                        // failing to cache the shares locally does not affect the message
                                    }
                                } else {
                                    // A note that could not be prepared is left out of the message
                                    // while the message itself is still sent; the privilege is
                                    // cleared too, so the share is not tried again.
                                    LOGGER.warn("Removing attachment because of error");
                                    hasAttachmentBeenStripped = true;
                                    SystemUtils.reportException(new Exception("Had to strip attachment"));
                                }
                                hasAttachmentPermissionsBeenStripped = true;
                            } else if (attachment.getType() == MessageAttachmentType.NOTEBOOK) {
                                // A notebook with a remote guid is shared through that guid, while
                                // the template still names the local guid.
                                String remoteGuid = account.notebooks().getRemoteNotebookGuid(attachment.getGuid());
                                boolean isNotebookRemote = !TextUtils.isEmpty(remoteGuid);
                                NotebookShareUtil shareUtil = new NotebookShareUtil(getApplicationContext(), account, isNotebookRemote ? remoteGuid : attachment.getGuid(), isNotebookRemote);
                                NotebookShareTemplate template = new NotebookShareTemplate();
                                template.setNotebookGuid(attachment.getGuid());
                                template.setPrivilege(SharedNotebookPrivilegeLevel.findByValue(attachments.getInt(5)));

                                if (destination.isSetMessageThreadId()) {
                                    LOGGER.info("Sharing notebook to thread id: " + destination.getMessageThreadId());
                                    template.setRecipientThreadId(destination.getMessageThreadId());
                                } else {
                                    LOGGER.info("Sharing notebook to recipients");
                                    template.setRecipientContacts(new ArrayList<>(recipients));
                                }
                                try {
                                    shareUtil.createOrUpdateNotebookShares(template);
                                    // After creating shares a manual sync is started so the new
                                    // share state is fetched.
                                    SyncService.startSync(
                                            this,
                                            new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                                            "auto sync after share invite," + getClass().getName());
                                } finally {
                                    // Closes the share helper's connection even when the share
                                    // call throws.
                                    shareUtil.closeSyncConnection();
                                }
                                hasAttachmentPermissionsBeenStripped = true;
                            }
                        }
                    } catch (EDAMUserException edae) {
                        LOGGER.error("Error setting share permissions on attachment code=" + edae.getErrorCode()
                                + " param=" + edae.getParameter() + ".  Will not try again.", edae);
                        // Only PERMISSION_DENIED clears the privilege; other user errors leave it
                        // set, so the share is tried again the next time this message is sent,
                        // while this attempt still sends the attachment.
                        if (edae.getErrorCode() == EDAMErrorCode.PERMISSION_DENIED) {
                            Uri attachmentUri = EvernoteContract.OutboundMessages.CONTENT_URI
                                    .buildUpon()
                                    .appendPath(Long.toString(outboundMessageId))
                                    .appendPath("attachments").build();

                            try {
                                ContentValues newValues = new ContentValues();
                                newValues.putNull("privilege");
                                account.getWriteHelper().update(attachmentUri, newValues, "id=?",
                                        new String[]{Long.toString(attachments.getLong(6))});
                            } catch (Exception e) {
                                LOGGER.error("Error wiping the value from the db", e);
                            }
                        }
                    } catch (TException e) {
                        // Connection failures abort the whole message, so sendQueuedMessages
                        // counts a failed attempt and the share runs again on retry.
                        LOGGER.error("Error setting share permissions on attachment, will try again", e);
                        throw e;
                    } catch (EDAMSystemException se) {
                        LOGGER.error("Error setting share permissions on attachment EDAMSystemException ErrorCode: " + se.getErrorCode() + "  message: " + se.getMessage(), se);
                        throw se;
                    } catch (Exception ex) {
                        LOGGER.error("Error setting share permissions on attachment, will try again", ex);
                        throw ex;
                    }

                    // Reached only when no exception escaped; this is where the normal paths clear
                    // the privilege.
                    if (hasAttachmentPermissionsBeenStripped) {
                        Uri attachmentUri = EvernoteContract.OutboundMessages.CONTENT_URI
                                .buildUpon()
                                .appendPath(Long.toString(outboundMessageId))
                                .appendPath("attachments").build();

                        try {
                            ContentValues newValues = new ContentValues();
                            newValues.putNull("privilege");
                            account.getWriteHelper().update(attachmentUri, newValues, "id=?",
                                    new String[]{Long.toString(attachments.getLong(6))});
                        } catch (Exception e) {
                            LOGGER.error("Error wiping the value from the db", e);
                        }

                    }
                }

                // Stripped note attachments are the only ones left out of the message.
                if (!hasAttachmentBeenStripped) {
                    message.addToAttachments(attachment);
                }
            }
        } finally {
            if (attachments != null) {
                try {
                    attachments.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Flags gathered while applying one sync chunk; hadChanges decides whether a sync-done
     * broadcast is sent with thread and message ids.
     */
    public static class SyncChunkProcessResult {
        public boolean hadChanges = false;
        public boolean hadNewMessages = false;
        public boolean hadNewAttachments = false;
        public boolean hadNewIdentities = false;
    }

    /**
     * Applies a sync chunk delivered by push without fetching from the server, but only when it
     * continues exactly from the local max message event id. Example: local 100, previous id 100
     * and chunk max 105 apply the chunk; local 98 with previous 100 starts a full sync to fill the
     * gap; local 105 or more drops the chunk as already applied. Any exception is logged and the
     * chunk is lost, leaving a later full sync to catch up.
     */
    public final void processPushSyncNotification(AppAccount account, int getNotificationId) {
        try {
            // Getting the notification also removes it, so each id is processed at most once.
            MessageNotification messageNotification = PushMessageProcessor.getInstance().getAndRemoveMessageSyncNotification(getNotificationId);
            if (messageNotification == null) {
                LOGGER.error("processPushSyncNotification - MessageNotification was null");
                return;
            }

            MessageSyncChunk chunk = messageNotification.getSyncChunk();
            if (chunk == null) {
                LOGGER.error("processPushSyncNotification - MessageNotification had no sync chunk");
                return;
            }

            if (chunk.isSetMessages()) {
                List<com.evernote.edam.messagestore.Message> messageList = chunk.getMessages();
                if (messageList != null && !messageList.isEmpty()) {
                    // Only the first message of the list is compared, raising sMaxPushMessageId
                    // when it is higher.
                    long firstId = messageList.get(0).getId();
                    if (firstId > sMaxPushMessageId) {
                        sMaxPushMessageId = firstId;
                    }
                }
            }

            long userMaxEventId = SyncServiceState.getUserMaxMessageEventId(account);

            if (userMaxEventId >= chunk.getChunkMaxEventId()) {
                LOGGER.error("processPushSyncNotification - Already had changes");
                return;
            }

            if (userMaxEventId != messageNotification.getPreviousEventId()) {
                LOGGER.error("processPushSyncNotification - have missed changes, should just sync");
                startSync(account);
                return;
            }

            // Filled by processSyncChunk with a (thread id, message id) pair for each new message,
            // which the broadcast then carries.
            ArrayList<Pair<Long, Long>> threadMessageIdPairs = new ArrayList<>();
            SyncChunkProcessResult result = processSyncChunk(account, chunk, threadMessageIdPairs);
            LOGGER.debug("Processed push sync chunk successfully - hadChanges: " + result.hadChanges + " hadNewMessages: " + result.hadNewMessages);

            if (result.hadChanges) {
                Intent broadcast = new Intent("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
                broadcast.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", result.hadNewAttachments);
                broadcast.putExtra("EXTRA_HAS_NEW_IDENTITIES", result.hadNewIdentities);
                fillSyncDoneBroadcast(broadcast, account, threadMessageIdPairs);
                ContextKt.sendEvernoteBroadcast(this, broadcast);
            }
        } catch (Exception e) {
            LOGGER.error("Error processing sync chunk", e);
        }
    }

    /**
     * Splits the pairs into two parallel arrays, so index i of EXTRA_THREAD_IDS and of
     * EXTRA_MESSAGE_IDS describe the same message, and adds the account.
     */
    public final void fillSyncDoneBroadcast(Intent broadcast, @NonNull AppAccount account, ArrayList<Pair<Long, Long>> threadMessageIdPairs) {
        long[] threadIds = new long[threadMessageIdPairs.size()];
        long[] messageIds = new long[threadMessageIdPairs.size()];
        for (int i = 0 ; i < threadMessageIdPairs.size(); i++) {
            threadIds[i] = threadMessageIdPairs.get(i).first;
            messageIds[i] = threadMessageIdPairs.get(i).second;
        }

        Global.accountManager().putAccount(broadcast, account);
        broadcast.putExtra("EXTRA_THREAD_IDS", threadIds);
        broadcast.putExtra("EXTRA_MESSAGE_IDS", messageIds);
    }

    /**
     * Picks the delay for the next send job from the pending outbound message with the fewest
     * attempts, then counts one more attempt for every pending message whose count is below the
     * table length. Example: pending counts 0 and 2 return 15 s and leave counts 1 and 3. Returns
     * -1 when no message qualifies or the query fails.
     */
    public final long getRetrySeconds(AppAccount account) {
        Cursor cursor = null;
        try {
            QueryHelper queryHelper = account.getQueryHelper();
            cursor = queryHelper.query(EvernoteContract.OutboundMessages.CONTENT_URI,
                    new String[]{"send_attempt_count", "id"},
                    "send_attempt_count<? AND fail_type=0",
                    new String[]{Integer.toString(SEND_RETRY_DELAY_SECONDS.length)},
                    "send_attempt_count ASC");
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }

            // The delay comes from the message with the fewest attempts; every pending message counts one more attempt
            long retrySeconds = SEND_RETRY_DELAY_SECONDS[cursor.getInt(0)];
            do {
                updateOutboundMessageFailedState(account, cursor.getInt(1), cursor.getInt(0) + 1, OutboundMessageFailType.NONE);
            } while (cursor.moveToNext());
            return retrySeconds;
        } catch (Exception e) {
            LOGGER.error("Couldn't query for send attempts", e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A fail type other than NONE takes the outbound thread out of the per-thread pass of
     * sendQueuedMessages, so its messages stop being sent.
     */
    public final void markOutboundThreadAsFailed(@NonNull AppAccount account, long threadId, OutboundMessageThreadFailType failType) {
        ContentValues cv = new ContentValues();
        cv.put("fail_type", failType.getValue());
        Uri threadUri = EvernoteContract.OutboundMessageThreads.CONTENT_URI.buildUpon().appendPath(Long.toString(threadId)).build();
        int rowsUpdated = account.getWriteHelper().update(threadUri, cv, null, null);
        if (rowsUpdated != 1) {
            LOGGER.error("markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is " + rowsUpdated);
        }
    }

    /**
     * Builds contacts for the thread's participants, leaving out the current user, for use as
     * share recipients. Returns null when the query fails or the thread has no participant rows,
     * and an empty set when the only participant is the user.
     */
    public final Set<Contact> getContactsFromThreadId(@NonNull AppAccount account, long threadId) {
        Cursor cursor = null;
        try {
            Uri uri = EvernoteContract.MessageThreads.CONTENT_URI.buildUpon().appendPath("" + threadId).appendPath("participants").build();
            cursor = account.getQueryHelper().query(uri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            final int idIndex = cursor.getColumnIndex("identity_id");
            final int eventContactIdIdx = cursor.getColumnIndex("contact_id");
            final int nameIndex = cursor.getColumnIndex("name");
            final int contactTypeIndex = cursor.getColumnIndex("contact_type");
            final int photoUrlIndex = cursor.getColumnIndex("photo_url");
            final int userIdIndex = cursor.getColumnIndex("user_id");
            final int deactivatedIndex = cursor.getColumnIndex("deactivated");
            final int sameBusinessIndex = cursor.getColumnIndex("same_business");

            Set<Contact> recipientSet = new HashSet<>();
            do {
                final String eventContactId;
                eventContactId = cursor.getString(eventContactIdIdx);
                final ContactType contactType = ContactType.findByValue((int)cursor.getLong(contactTypeIndex));
                final int userId = (int)cursor.getLong(userIdIndex);
                if (userId != account.getUserId()) {
                    Contact c = new Contact();
                    c.setId(eventContactId);
                    c.setType(contactType);
                    c.setName(cursor.getString(nameIndex));
                    c.setPhotoUrl(cursor.getString(photoUrlIndex));
                    recipientSet.add(c);
                }
            } while (cursor.moveToNext());
            return recipientSet;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds one recipient contact per participant row of the outbound thread to destination; name
     * and photo are set only when stored. With no rows the destination gets no recipients, which
     * createOrSendToThread then rejects.
     */
    public final void fillOutboundMessageDestinationContacts(@NonNull AppAccount account, Destination destination, long threadId) {
        Cursor cursor = null;
        try {
            Uri uri = EvernoteContract.OutboundMessageThreads.CONTENT_URI.buildUpon().appendPath(Long.toString(threadId)).appendPath("participants").build();
            cursor = account.getQueryHelper().query(uri, new String[] {
                    "name",
                    "contact_id",
                    "contact_type",
                    "photo_url"
            }, null, null, null);

            if (cursor == null) {
                LOGGER.error("Cannot get outbound message destination cursor");
                return;
            }

            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                if (!cursor.isNull(0)) {
                    contact.setName(cursor.getString(0));
                }
                contact.setId(cursor.getString(1));
                contact.setType(ContactType.findByValue(cursor.getInt(2)));

                if (!cursor.isNull(3)) {
                    contact.setPhotoUrl(cursor.getString(3));
                }

                destination.addToRecipients(contact);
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

    /**
     * Routes each queued intent by action. Full sync, poll, blocked-update and send actions run
     * the same sync and mark it as full; push, reply and thread-update actions run their own
     * smaller step. The account comes from the intent or else the active account, and an intent
     * with no action also runs a full sync.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        final AppAccount account = Global.accountManager().getAccountOrActive(intent);
        // Reset per intent so a value from an earlier work item never reaches saveMessage.
        mIsFullSync = false;

        if (action != null) {
            switch (action) {
                case "com.evernote.client.MessageStoreSyncService.SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION": {
                    mIsFullSync = true;
                    sync(account, intent);
                    break;
                }
                case "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION": {
                    final int localNotificationId = intent.getIntExtra("EXTRA_LOCAL_NOTIFICATION_ID", 0);
                    processPushSyncNotification(account, localNotificationId);
                    break;
                }
                case "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION": {
                    sendReply(account, intent);
                    break;
                }
                case "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION": {
                    mIsFullSync = true;
                    sync(account, intent);
                    break;
                }
                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION": {
                    sendThreadUpdates(account);
                    break;
                }
                default: {
                    LOGGER.error("Unknown action: " + action);
                }
            }
        } else { // Null case
            mIsFullSync = true;
            sync(account, intent);
        }
    }

    /**
     * Applies one sync chunk in a fixed order: thread rows and participants, identities, messages,
     * thread changes, then deletions up to each thread's max deleted message id. Threads go first
     * because saving a message raises max_message_id only on a thread row that already exists, and
     * deletions go last so messages of the same chunk at or below the deleted mark are removed.
     * The stored max message event id is raised last and never lowered, so an exception anywhere
     * leaves it unchanged and the chunk is fetched again.
     */
    public final SyncChunkProcessResult processSyncChunk(@NonNull AppAccount account, com.evernote.edam.messagestore.MessageSyncChunk chunk, ArrayList<Pair<Long, Long>> threadMessageIdPairs) throws Exception {
        SyncChunkProcessResult result = new SyncChunkProcessResult();
        result.hadChanges |= processUserThreads(account, chunk);
        // Identities count as a change and are also remembered so the contacts cache is refreshed
        // below, once per chunk.
        result.hadChanges |= result.hadNewIdentities = processIdentities(account, chunk);
        result = processMessages(account, result, chunk, threadMessageIdPairs);
        result.hadChanges |= result.hadNewMessages || result.hadNewAttachments;
        result.hadChanges |= processMessageThreadChanges(account, chunk, result);
        result.hadChanges |= removeDeletedMessages(account, chunk);

        if (result.hadNewIdentities) {
            account.identityUtil().refreshUsersContactsCache();
        }

        if (chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
            long newMaxEventId = chunk.getChunkMaxEventId();
            if (newMaxEventId > SyncServiceState.getUserMaxMessageEventId(account)) {
                SyncServiceState.setUserMaxMessageEventId(account, newMaxEventId);
            }
        }

        return result;
    }

    /**
     * Saves each message of the chunk, ORs the per-message flags into syncResult and records a
     * (thread id, message id) pair for each message that was inserted or rewritten. An empty chunk
     * sets both message flags on syncResult to false.
     */
    public final SyncChunkProcessResult processMessages(@NonNull AppAccount account, SyncChunkProcessResult syncResult, com.evernote.edam.messagestore.MessageSyncChunk messageChunk, ArrayList<Pair<Long, Long>> runQueryFor) throws Exception {
        List<com.evernote.edam.messagestore.Message> messages = messageChunk.isSetMessages() ? messageChunk.getMessages() : null;
        if (messages == null || messages.size() == 0) {
            syncResult.hadNewAttachments = false;
            syncResult.hadNewMessages = false;
            return syncResult;
        }

        for (com.evernote.edam.messagestore.Message message : messages) {
            SyncChunkProcessResult mySyncResult = saveMessage(account, message);
            syncResult.hadNewMessages |= mySyncResult.hadNewMessages;
            syncResult.hadNewAttachments |= syncResult.hadNewAttachments || mySyncResult.hadNewAttachments;
            if (mySyncResult.hadNewMessages) {
                runQueryFor.add(new Pair<Long, Long>(message.getMessageThreadId(), message.getId()));
            }
        }
        return syncResult;
    }

    /**
     * Returns the stored event_id of the message, or -1 when the message is not stored or lacks an
     * id or thread id; saveMessage treats -1 as "not stored" and a stored 0 as open to a rewrite.
     */
    public final long getEventId(@NonNull AppAccount account, com.evernote.edam.messagestore.Message message) {
        if (!message.isSetId() || !message.isSetMessageThreadId()) {
            LOGGER.error("Received message with no ID or thread id...");
            return -1;
        }
        long eventId;
        Cursor cursor = null;
        try {
            Uri messageUri = EvernoteContract.MessageThreads.CONTENT_URI.buildUpon().appendPath("" + message.getMessageThreadId())
                    .appendPath("messages").appendPath("" + message.getId()).build();
            cursor = account.getQueryHelper().query(messageUri, new String[]{"event_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                eventId = cursor.getLong(0);
            } else {
                eventId = -1;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return eventId;
    }

    /**
     * Saves every identity of the chunk and returns true whenever the chunk had at least one,
     * whether or not any row changed.
     */
    public final boolean processIdentities(AppAccount account, com.evernote.edam.messagestore.MessageSyncChunk syncChunk) {
        List<Identity> identities = syncChunk.isSetIdentities() ? syncChunk.getIdentities() : null;
        if (identities == null || identities.size() == 0) {
            return false;
        }

        for (Identity identity : identities) {
            saveIdentity(account, identity);
        }

        return true;
    }

    /**
     * Returns true when at least one change was inserted; changes missing a required field are
     * reported and skipped.
     */
    public final boolean processMessageThreadChanges(@NonNull AppAccount account, com.evernote.edam.messagestore.MessageSyncChunk syncChunk, SyncChunkProcessResult result) throws Exception {
        List<MessageThreadChange> messageThreadChanges = syncChunk.isSetThreadChanges() ? syncChunk.getThreadChanges() : null;
        boolean hadChanges = false;
        if (messageThreadChanges != null && !messageThreadChanges.isEmpty()) {
            for (MessageThreadChange messageThreadChange : messageThreadChanges) {
                hadChanges |= saveMessageThreadChange(account, messageThreadChange, result);
            }
        }

        return hadChanges;
    }

    /**
     * Prepares a note attachment for sharing by checking the note's current USN by guid. A USN of
     * -1 swaps in the guid from getUpdatedGuid; a USN of 0 then uploads the note with
     * updateServerNote and swaps in the guid again. Thrift failures during the upload are rethrown
     * so the send is retried; any other upload failure is reported and returns false, and the
     * caller strips the attachment.
     */
    public final boolean processNoteAttachment(@NonNull AppAccount account, MessageAttachment messageAttachment) throws TException {
        LOGGER.info("processNoteAttachment guid=" + messageAttachment.getGuid());

        if (account.notes().getCurrentUsn(messageAttachment.getGuid()) == -1) {
            String updatedGuid = EvernoteService.getUpdatedGuid(account, messageAttachment.getGuid(), 0);
            messageAttachment.setGuid(updatedGuid);
        }

        if (account.notes().getCurrentUsn(messageAttachment.getGuid()) == 0) {
            try {
                NoteSyncManager.getInstance().updateServerNote(account, messageAttachment.getGuid(), false);
            } catch (Exception e) {
                LOGGER.error("couldn't share attachment, failed to upload new note", e);
                if (e instanceof TException) {
                    throw (TException) e;
                }
                SystemUtils.reportException(new Exception(e));
                return false;
            }
            String updatedGuid = EvernoteService.getUpdatedGuid(account, messageAttachment.getGuid(), 0);
            messageAttachment.setGuid(updatedGuid);
        }

        return true;
    }


    /**
     * Inserts one row per attachment of a stored message, numbering ordering 0, 1, 2 in list
     * order, and returns true if there was any attachment. For a new message from another user,
     * note attachments are also fetched into the local single-note store unless the quick sync
     * test pref is set; revoked notes and business SSO failures are ignored, while other errors
     * propagate and abort the chunk.
     */
    public final boolean processMessageAttachments(@NonNull AppAccount account, com.evernote.edam.messagestore.Message message, boolean isNewMessage) throws Exception {
        List<MessageAttachment> messageAttachments = message.isSetAttachments() ? message.getAttachments() : null;
        if (messageAttachments == null || messageAttachments.size() == 0) {
            return false;
        }

        ContentValues cv = new ContentValues();
        int orderVal = 0;
        for (MessageAttachment messageAttachment : messageAttachments) {
            cv.clear();
            cv.put("message_id", message.getId());
            cv.put("ordering", orderVal++);
            cv.put("message_thread_id", message.getMessageThreadId());

            cv.put("user_id", messageAttachment.getUserId());

            if (messageAttachment.isSetGuid()) {
                cv.put("guid", messageAttachment.getGuid());
            }

            if (messageAttachment.isSetType()) {
                cv.put("type", messageAttachment.getType().getValue());
            }

            if (messageAttachment.isSetShardId()) {
                cv.put("shard_id", messageAttachment.getShardId());
            }

            if (messageAttachment.isSetSnippet()) {
                cv.put("snippet", messageAttachment.getSnippet());
            }

            if (messageAttachment.isSetTitle()) {
                cv.put("title", messageAttachment.getTitle());
            }

            if (messageAttachment.isSetNoteStoreUrl()) {
                cv.put("note_store_url", messageAttachment.getNoteStoreUrl());
            }

            if (messageAttachment.isSetWebApiUrlPrefix()) {
                cv.put("web_prefix_url", messageAttachment.getWebApiUrlPrefix());
            }

            account.getWriteHelper().insert(EvernoteContract.MessageAttachments.CONTENT_URI, cv);
            // Outside quick sync, refresh note attachments of new messages sent by other users
            if (!Pref.Test.QUICK_SYNC.getValue()
                    && isNewMessage) {
                if (messageAttachment.getType() == MessageAttachmentType.NOTE
                    && message.isSetSenderId() && message.getSenderId() != account.getUserId()) {
                    SingleNoteShareClient singleNoteShareClient = account.singleNoteShareClient();
                    try {
                        singleNoteShareClient.updateLocalSingleNote(new NoteLinkHelper.NoteLinkInfo(messageAttachment.getGuid(), messageAttachment.getShardId(), messageAttachment.getNoteStoreUrl(), messageAttachment.getUserId()), false);
                    } catch(Exception e) {
                        // Revoked notes and business SSO failures are ignored
                        if (!singleNoteShareClient.isSingleNoteRevoked(e) && !SyncService.isFailedDueToBusinessSSO(account, e)) {
                            throw e;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Upserts a thread row for each user thread in the chunk, copying only the fields the server
     * set apart from group_thread, which is always written, and then syncs the thread's
     * participant rows. Existence is probed with a query on the thread URI to choose update or
     * insert. A user thread without a message thread is skipped; a failed query returns false and
     * leaves the remaining threads unsaved.
     */
    public final boolean processUserThreads(@NonNull final AppAccount account, MessageSyncChunk chunk) {
        Cursor cursor = null;

        List<UserThread> userThreads = chunk.isSetThreads() ? chunk.getThreads() : null;
        if (userThreads == null || userThreads.isEmpty()) {
            return false;
        }
        for (UserThread userThread : userThreads) {

            final MessageThread messageThread = userThread.isSetMessageThread() ? userThread.getMessageThread() : null;
            // if there's no message thread on the response that's a problem
            if (messageThread == null) {
                LOGGER.error("No message thread on user thread");
                continue;
            }

            // look up thread by message thread id
            final long messageThreadId = messageThread.getId();
            final Uri threadUri = EvernoteContract.MessageThreads.CONTENT_URI.buildUpon().appendPath(Long.toString(messageThreadId)).build();

            try {
                cursor = account.getQueryHelper().query(threadUri, null, null, null, null);

                if (cursor == null) {
                    LOGGER.error("Cannot get message threads cursor");
                    return false;
                }

                // The cursor only tells whether the row exists, so it is closed right away.
                boolean moveToFirstSucceeded = cursor.moveToNext();

                try {
                    cursor.close();
                } catch (Exception exception) {
                    // Ignore
                }

                final ContentValues values = new ContentValues();
                if (messageThread.isSetSnippet()) {
                    values.put("snippet", messageThread.getSnippet());
                }
                if (messageThread.isSetThreadMaxMessageId()) {
                    values.put("max_message_id", messageThread.getThreadMaxMessageId());
                }
                values.put("group_thread", messageThread.isGroupThread());
                if (messageThread.isSetName()) {
                    values.put("name", messageThread.getName());
                }
                if (userThread.isSetLastReadMessageId()) {
                    values.put("last_read_message_id", userThread.getLastReadMessageId());
                }
                if (userThread.isSetMaxDeletedMessageId()) {
                    values.put("max_deleted_message_id", userThread.getMaxDeletedMessageId());
                }

                if (userThread.isSetEventId()) {
                    values.put("event_id", userThread.getEventId());
                }

                if (moveToFirstSucceeded) {
                    String[] whereArgs = { Long.toString(messageThreadId) };
                    int rowsUpdated = account.getWriteHelper().update(
                            EvernoteContract.MessageThreads.CONTENT_URI, values,
                            "message_thread_id=?", whereArgs);
                    if (rowsUpdated != 1) {
                        LOGGER.error("Update of message thread didn't go as expected.  RowsUpdated is " + rowsUpdated);
                    }
                } else {
                    values.put("message_thread_id", messageThreadId);
                    account.getWriteHelper().insert(EvernoteContract.MessageThreads.CONTENT_URI, values);
                }

                addIdentitiesToMessageThread(account, messageThread);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception exception) {
                        // Ignore
                    }
                }
            }
        }
        return true;
    }

    /**
     * For each thread with a max deleted message id, deletes stored messages whose id is at or
     * below it and thread changes whose id is at or below that same value. Example: max deleted 40
     * removes messages 1 to 40 of that thread. Returns true when anything was removed.
     */
    public final boolean removeDeletedMessages(AppAccount account, MessageSyncChunk chunk) {
        boolean hadChanges = false;

        List<UserThread> userThreads = chunk.isSetThreads() ? chunk.getThreads() : null;
        if (userThreads == null || userThreads.isEmpty()) {
            return false;
        }
        for (UserThread userThread : userThreads) {

            final MessageThread messageThread = userThread.isSetMessageThread() ? userThread.getMessageThread() : null;
            // if there's no message thread on the response that's a problem
            if (messageThread == null) {
                LOGGER.error("No message thread on user thread");
                continue;
            }

            if (userThread.isSetMaxDeletedMessageId()) {
                long messageThreadId = messageThread.getId();
                long maxDeletedMessage = userThread.getMaxDeletedMessageId();

                int deletedData = account.getDeleteHelper().delete(EvernoteContract.Messages.CONTENT_URI, "message_thread_id=? and message_id<= ?", new String[]{ messageThreadId + "", maxDeletedMessage + "" });
                int deletedChanges = account.getDeleteHelper().delete(EvernoteContract.MessageThreadChanges.CONTENT_URI, "message_thread_id=? and id<= ?", new String[]{ messageThreadId + "", maxDeletedMessage + "" });

                hadChanges |= (deletedData + deletedChanges) > 0;
            }
        }
        return hadChanges;
    }

    /**
     * Stores the given identity, updating its existing row or inserting a new one.
     */
    public final void saveIdentity(@NonNull AppAccount account, @NonNull Identity identity) {
        // The stored photo_last_updated is read before the update, so the avatar cache entry for
        // the photo URL is invalidated only when the incoming timestamp is newer. Whenever a user
        // id is present the blocked recipient cache is set as well, and an update that changes
        // other than one row is reported.
        final ContentValues values = new ContentValues();

        if (!identity.isSetId()) {
            LOGGER.error("Identity has no id!");
            return;
        }

        // look up identity by id
        final long identityId = identity.getId();
        final Uri identityUri = EvernoteContract.Identities.CONTENT_URI.buildUpon().appendPath(Long.toString(identityId)).build();
        Cursor cursor = null;

        try {
            cursor = account.getQueryHelper().query(identityUri, null, null, null, null);

            if (cursor == null) {
                LOGGER.error("Cannot get identities cursor");
                return;
            }

            // The cursor only tells whether the identity row exists, so it is closed before the
            // values are built.
            boolean moveToFirstSucceeded = cursor.moveToNext();

            try {
                cursor.close();
            } catch (Exception exception) {
                // Ignore
            }

            if (identity.isSetContact()) {
                final Contact contact = identity.getContact();
                LOGGER.debug("jdoe - " + contact.getId() + " - " + contact.getName());
                if (contact.isSetId()) {
                    values.put("contact_id", contact.getId());
                }
                if (contact.isSetName()) {
                    values.put("name", contact.getName());
                }
                if (contact.isSetPhotoUrl()) {
                    values.put("photo_url", contact.getPhotoUrl());
                    if (contact.isSetPhotoLastUpdated()) {
                        // invalidate the cached avatar if the stored photo is older than the received one
                        final long newIfInvalidLastUpdate = contact.getPhotoLastUpdated();
                        Cursor lastUpdatedCursor = null;
                        try {
                            lastUpdatedCursor = account.getQueryHelper().query(identityUri, new String[]{"photo_last_updated"}, null, null, null);
                            if (lastUpdatedCursor != null) {
                                if (lastUpdatedCursor.moveToFirst()) {
                                    final long old = lastUpdatedCursor.getLong(0);
                                    LOGGER.debug("Deciding whether or not to invalidate cache: old:" + old + " new:" + newIfInvalidLastUpdate);
                                    if (old < newIfInvalidLastUpdate) {
                                        LOGGER.debug("Invalidating: " + contact.getPhotoUrl());
                                        account.avatars().invalidateCache(contact.getPhotoUrl());
                                    }
                                }
                            }
                        } finally {
                            if (lastUpdatedCursor != null) {
                                lastUpdatedCursor.close();
                            }
                        }
                    }
                }
                if (contact.isSetPhotoLastUpdated()) {
                    values.put("photo_last_updated", contact.getPhotoLastUpdated());
                }
                if (contact.isSetType()) {
                    values.put("contact_type", contact.getType().getValue());
                }
            }
            values.put("deactivated", identity.isDeactivated());
            values.put("same_business", identity.isSameBusiness());
            values.put("blocked", identity.isBlocked());
            // Stamped with the current time on every save, whether or not the blocked state
            // changed.
            values.put("blocked_timestamp", System.currentTimeMillis());

            if (identity.isSetEventId()) {
                values.put("event_id", identity.getEventId());
            }
            if (identity.isSetUserId()) {
                values.put("user_id", identity.getUserId());

                // keep the blocked recipient cache in line with the received block state
                account.identityUtil().setRecipientBlockedCache(identity.getUserId(), identity.isBlocked());
            }

            if (moveToFirstSucceeded) {
                String[] whereArgs = { Long.toString(identityId) };
                int rowsUpdated = account.getWriteHelper().update(
                        EvernoteContract.Identities.CONTENT_URI, values,
                        "identity_id=?", whereArgs);
                if (rowsUpdated != 1) {
                    String message = "Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated;
                    LOGGER.error(message);
                    SystemUtils.reportException(new Exception(message));
                }
            } else {
                values.put("identity_id", identityId);
                account.getWriteHelper().insert(EvernoteContract.Identities.CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Stores a single message.  A message that is already known is only rewritten when it is a fat message
     * (it now has an event id while the stored one has none); otherwise a new message is inserted.
     * @param account The account that owns the conversation threads and messages to update
     * @param message The message to be stored
     * @throws Exception If there is a problem getting data from this message
     */
    public final SyncChunkProcessResult saveMessage(@NonNull AppAccount account, com.evernote.edam.messagestore.Message message) throws Exception {
        // Returns flags for this one message: hadNewMessages when a row was inserted or rewritten,
        // hadNewAttachments when attachment rows were written. A stored message with event id 0
        // that now arrives with a positive event id is rewritten in place with its attachments
        // replaced; any other stored message only gets a read-position check. Example: stored
        // event 0 and incoming 57 mean a rewrite; stored 57 means no write.
        final ContentValues values = new ContentValues();
        final SyncChunkProcessResult result = new SyncChunkProcessResult();

        final long messageThreadId = message.getMessageThreadId();
        final long messageId = message.getId();
        final long existingMessageEventId = getEventId(account, message);
        final boolean messageAlreadyExists = existingMessageEventId != -1;
        final boolean isFatMessage = messageAlreadyExists && (message.isSetEventId() && message.getEventId() > 0) &&
                (existingMessageEventId == 0);

        if(messageAlreadyExists) {
            if (shouldUpdateMaxReadMessageId(account, messageThreadId, messageId, message.getSenderId())) {
                // update lastReadMessageId if the message was sent from this client
                final UpdateSyncPreference updatePreference = mIsFullSync ? UpdateSyncPreference.NONE : UpdateSyncPreference.IMMEDIATE;
                updateReadStatus(account, messageThreadId, messageId, updatePreference);
                LOGGER.debug("updated read state of message that was sent from this client");
            }

            if (!isFatMessage) {
                return result;
            }
        }

        if (message.isSetId()) {
            values.put("message_id", messageId);

            if (message.isSetMessageThreadId()) {
                values.put("message_thread_id", messageThreadId);
                if (message.isSetBody()) {
                    values.put("message_body", message.getBody());
                }
                if (message.isSetSenderId()) {
                    values.put("sender_id", message.getSenderId());
                }
                if (message.isSetSentAt()) {
                    values.put("sent_at", message.getSentAt());
                }
                values.put("reshare_message", message.isReshareMessage());
                if (message.isSetEventId()) {
                    values.put("event_id", message.getEventId());
                }

                // update or insert
                if (isFatMessage) {
                    account.getWriteHelper().update(EvernoteContract.Messages.CONTENT_URI, values,
                            "message_id=? AND message_thread_id=?",
                            new String[]{String.valueOf(message.getId()), String.valueOf(message.getMessageThreadId())});
                } else {
                    account.getWriteHelper().insert(EvernoteContract.Messages.CONTENT_URI, values);
                }

                // Raising max_message_id lets queueMessageThreadUpdate accept read and delete
                // positions up to this message.
                updateThreadMaxMessageId(account, messageThreadId, messageId);

                result.hadNewMessages = true;

                // if this is a fat message and there are already attachments in the db, just delete everything and start again.
                if ((message.getAttachments() != null && !message.getAttachments().isEmpty()) && isFatMessage) {
                    account.getDeleteHelper().delete(EvernoteContract.MessageAttachments.CONTENT_URI, "message_id=? AND message_thread_id=?", new String[]{String.valueOf(messageId), String.valueOf(messageThreadId)});
                }

                // A rewritten message passes isNewMessage=false, so its note attachments are not
                // fetched again.
                if (processMessageAttachments(account, message, !isFatMessage)) {
                    result.hadNewAttachments = true;
                }
            } else {
                LOGGER.error("Received message with no ID thread id ...");
            }
        } else {
            LOGGER.error("Received message with no ID ...");

        }

        return result;
    }

    /**
     * Inserts a thread change only when its id, thread id and change type are all present; a
     * missing one is reported and returns false. An identity value sets hadNewIdentities on the
     * shared result, and a PARTICIPANT_ADDED change also stores that identity.
     */
    public final boolean saveMessageThreadChange(AppAccount account, MessageThreadChange messageThreadChange, SyncChunkProcessResult messageSyncResult) throws Exception {
        final ContentValues values = new ContentValues();

        if (messageThreadChange.isSetId()) {
            values.put("id", messageThreadChange.getId());
            if (messageThreadChange.isSetMessageThreadId()) {
                values.put("message_thread_id", messageThreadChange.getMessageThreadId());
                if (messageThreadChange.isSetChangeType()) {
                    values.put("change_type", messageThreadChange.getChangeType().getValue());
                    if (messageThreadChange.isSetChangedByUserId()) {
                        values.put("changed_by_user_id", messageThreadChange.getChangedByUserId());
                    }
                    if (messageThreadChange.isSetChangedAt()) {
                        values.put("changed_at", messageThreadChange.getChangedAt());
                    }
                    if (messageThreadChange.isSetEventId()) {
                        values.put("event_id", messageThreadChange.getEventId());
                    }
                    if (messageThreadChange.isSetStringValue()) {
                        values.put("string_value", messageThreadChange.getStringValue());
                    }
                    if (messageThreadChange.isSetIdentityValue()) {
                        values.put("identity_id", messageThreadChange.getIdentityValue().getId());
                        if (messageSyncResult != null) {
                            messageSyncResult.hadNewIdentities = true;
                            if (messageThreadChange.getChangeType() == MessageThreadChangeType.PARTICIPANT_ADDED) {
                                saveIdentity(account, messageThreadChange.getIdentityValue());
                            }
                        }
                    }


                    account.getWriteHelper().insert(EvernoteContract.MessageThreadChanges.CONTENT_URI, values);

                } else {
                    LOGGER.error("Received messageThreadChange with no CHANGE_TYPE ...");
                    SystemUtils.reportException(new IllegalArgumentException("Received messageThreadChange with no CHANGE_TYPE ..."));
                    return false;
                }
            } else {
                LOGGER.error("Received messageThreadChange with no MESSAGE_THREAD_ID ...");
                SystemUtils.reportException(new IllegalArgumentException("Received messageThreadChange with no MESSAGE_THREAD_ID ..."));
                return false;
            }
        } else {
            LOGGER.error("Received messageThreadChange with no ID ...");
            SystemUtils.reportException(new IllegalArgumentException("Received messageThreadChange with no ID ..."));
            return false;
        }
        return true;
    }

    /**
     * Folds an outbound thread into the server thread created for it: links the thread row to the
     * outbound id by update or insert, moves the outbound messages to the thread id, then deletes
     * the outbound thread and its participants. Messages are moved before the delete so none is
     * left pointing at a removed outbound thread, and the whole move holds mNewThreadCreatedLock
     * so checkForThreadForOutboundThread sees it either before or after.
     */
    public final void saveNewThreadForOutboundThread(@NonNull AppAccount account, long newThreadId, long outboundThreadId, boolean isGroupThread) {
        synchronized (mNewThreadCreatedLock) {
            if (doesThreadExist(account, newThreadId, outboundThreadId)) {
                updateThreadToUseOriginalOutboundThread(account, newThreadId, outboundThreadId);
            } else {
                addThread(account, newThreadId, outboundThreadId, isGroupThread);
            }

            updateOutboundMessagesToUseThreadId(account, outboundThreadId, newThreadId);

            removeOutboundThread(account, outboundThreadId);
        }
    }

    /**
     * Schedules a network-bound job to send again; the window runs from half the delay to the full
     * delay, e.g. 30 s gives 15 to 30 s.
     */
    public final void scheduleNewSendAttempt(AppAccount account, long delayInSeconds) {
        final long delayInMillis = TimeUnit.SECONDS.toMillis(delayInSeconds);
        new JobRequest.Builder("MessageSyncJob")
                .setExecutionWindow(delayInMillis / 2, delayInMillis)
                .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), account))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .scheduleAsync();
    }

    /**
     * Sends one thread's position to the server and returns the position the server now holds,
     * which sendUpdateStatus stores as confirmed.
     */
    public interface UpdateStatusCallback {
        long updateStatus(long threadId, long maxMessageId)
                throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;
    }

    /**
     * Pushes the current blocked state of every user id queued in the PENDING_BLOCKED_USERS pref
     * and rewrites the pref with the ids that failed; returns how many calls succeeded. Ids of 0
     * are skipped and dropped but do not count as successes, so their presence makes the pref be
     * rewritten instead of reset. Example: [5, 0, 9] with 5 failing returns 1 and stores [5]. A
     * pref that is not a JSON array returns 0 and stays as it is.
     */
    @SuppressLint("CommitPrefEdits")
    public final int sendBlockedUpdates(AppAccount account, EvernoteSession session, MessageStore.Client client) {
        if (!account.isLoggedIn()) {
            return 0;
        }

        JSONArray users;
        try {
            users = new JSONArray(account.pref().PENDING_BLOCKED_USERS.getValue());
        } catch (Exception e) {
            LOGGER.error("Unable to get JSONArray", e);
            return 0;
        }

        // Users whose update failed, kept pending for the next attempt
        JSONArray successes = new JSONArray();
        int userId = 0;
        int numSuccesses = 0;
        for (int i = 0; i < users.length(); i++) {
            boolean userIdRetrieved = false;
            boolean failed = true;
            try {
                userId = users.getInt(i);
                userIdRetrieved = true;
                if (userId == 0) {
                    failed = false;
                    continue;
                }

                // The value sent comes from the local blocked cache at send time, not from when
                // the id was queued.
                boolean isBlocked = account.identityUtil().isRecipientBlocked(userId);
                client.updateBlockStatus(session.getAuthenticationToken(), userId, isBlocked);
                LOGGER.debug("Setting block status to " + isBlocked + " for user " + userId);
                numSuccesses++;
                failed = false;
            } catch (EDAMUserException e) {
                LOGGER.error("", e);
            } catch (EDAMSystemException e) {
                LOGGER.error("", e);
            } catch (TException e) {
                LOGGER.error("", e);
            } catch (EDAMNotFoundException e) {
                LOGGER.error("", e);
            } catch (Exception e) {
                LOGGER.error("Unexpected error syncing messages", e);
            } finally {
                // An id read from the array but not confirmed is kept for the next attempt; an
                // entry that could not be read is dropped.
                if (failed) {
                    if (userIdRetrieved) {
                        successes.put(userId);
                    } else {
                        LOGGER.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i);
                    }
                }
            }
        }

        if (numSuccesses != users.length()) {
            LOGGER.error(String.format("Didn't manage to update all the blocked users. %d of %d updated",
                    numSuccesses, users.length()));
            account.pref().PENDING_BLOCKED_USERS.setValue(successes.toString());
        } else {
            account.pref().PENDING_BLOCKED_USERS.resetToDefaultValue();
        }

        return numSuccesses;
    }

    /**
     * Sends queued messages in two passes: each outbound thread with fail type NONE, in id order,
     * then, with -1, the messages that have no outbound thread.
     */
    public final void sendQueuedMessages(@NonNull AppAccount account, EvernoteSession session, MessageStore.Client client,
            MessagesSentTo messagesSentTo) throws Exception {
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.OutboundMessageThreads.CONTENT_URI,
                    new String[]{"id"},
                    "fail_type=?", new String[]{Integer.toString(OutboundMessageThreadFailType.NONE.getValue())},
                    "id");
            if (cursor == null) {
                LOGGER.error("Null cursor returned from query of " + EvernoteContract.OutboundMessageThreads.CONTENT_URI);
            }
            // A null cursor skips the per-thread pass but the -1 pass below still runs.
            while (cursor != null && cursor.moveToNext()) {
                long threadUuid = cursor.getLong(0);
                sendQueuedMessages(account, session, client, threadUuid, messagesSentTo);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        // Messages with no outbound thread are the ones send wrote with a destination thread id,
        // plus those moved over by updateOutboundMessagesToUseThreadId.
        sendQueuedMessages(account, session, client, -1L, messagesSentTo);
    }

    /**
     * Sends the text typed into a notification's direct-reply field to the thread in
     * THREAD_ID_EXTRA, wrapped in <msg> tags and queued through send; an empty reply or a missing
     * thread id sends nothing.
     */
    public final void sendReply(AppAccount account, Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput == null) {
            return;
        }
        CharSequence reply = remoteInput.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
        long threadId = intent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1L);
        if (threadId == -1L) {
            return;
        }
        if (reply != null && reply.length() != 0) {
            com.evernote.edam.messagestore.Message message = new com.evernote.edam.messagestore.Message();
            message.setBody("<msg>" + reply + "</msg>");
            Destination d = new Destination();
            d.setMessageThreadId(threadId);
            MessageSyncService.send(account, message, d);
        }
    }

    /**
     * Pushes pending delete positions and then read positions for all threads over one message
     * store connection; a logged-out account or missing client does nothing, and errors are only
     * logged.
     */
    public final void sendThreadUpdates(@NonNull AppAccount account) {
        SyncConnection<MessageStore.Client> connection = null;
        try {
            if (!account.isLoggedIn()) {
                return;
            }

            EvernoteSession session = EvernoteService.getSession(getApplicationContext(), account.info());
            connection = session.getMessageStoreSyncConnection();
            MessageStore.Client client = connection.getClient();
            if (client == null) {
                LOGGER.error("Cannot get message store client");
                return;
            }
            sendUpdateDeleteStatus(account, session, client);
            sendUpdateReadStatus(account, session, client);
        } catch (EDAMUserException e) {
            LOGGER.error("", e);
        } catch (EDAMSystemException e) {
            LOGGER.error("", e);
        } catch (TException e) {
            LOGGER.error("", e);
        } catch (EDAMNotFoundException e) {
            LOGGER.error("", e);
        } catch (Exception e) {
            LOGGER.error("Unexpected error syncing messages", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Delete variant of sendUpdateStatus: pending local_max_deleted_message_id values are pushed
     * and stored as max_deleted_message_id.
     */
    public final boolean sendUpdateDeleteStatus(@NonNull AppAccount account, final EvernoteSession session, final MessageStore.Client client) {
        return sendUpdateStatus(account, "sendUpdateDeleteStatus", "max_deleted_message_id",
                "local_max_deleted_message_id", new UpdateStatusCallback() {
                    @Override
                    public long updateStatus(long threadId, long maxMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
                        return client.updateDeleteStatus(session.getAuthenticationToken(), threadId, maxMessageId);
                    }
                });
    }

    /**
     * Read variant of sendUpdateStatus: pending local_last_read_message_id values are pushed and
     * stored as last_read_message_id.
     */
    public final boolean sendUpdateReadStatus(@NonNull AppAccount account, final EvernoteSession session, final MessageStore.Client client) {
        return sendUpdateStatus(account, "sendUpdateReadStatus", "last_read_message_id",
                "local_last_read_message_id", new UpdateStatusCallback() {
                    @Override
                    public long updateStatus(long threadId, long maxMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
                        return client.updateReadStatus(session.getAuthenticationToken(), threadId, maxMessageId);
                    }
                });
    }

    /**
     * For every thread whose pending local value is ahead of its confirmed value, sends it through
     * the callback, stores the server's answer as confirmed and clears the pending value. Thrift
     * and system errors keep the pending value for a later run; a not-found or other user error
     * clears it without raising the confirmed value, except PERMISSION_DENIED on the
     * authentication token, which stores the pending value as confirmed. Returns true if any
     * server call succeeded. Example: confirmed 10, pending 14, server answers 14: the row ends at
     * 14 with nothing pending.
     */
    public final boolean sendUpdateStatus(@NonNull AppAccount account, String logPrefix, String updateColumn,
                                     String localUpdateColumn, UpdateStatusCallback sendStatusCallback) {
        String[] projection = new String[]{"message_thread_id", updateColumn, localUpdateColumn};
        final String where = localUpdateColumn + " is not null";

        Cursor cursor = null;
        boolean numThreadsUpdated = false;
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.MessageThreads.CONTENT_URI, projection, where, null, null);
            if (cursor == null) {
                LOGGER.debug("Cannot get message thread cursor");
                return false;
            }

            while (cursor.moveToNext()) {
                long threadId = cursor.getLong(0);
                long currentUpdateMessageId = cursor.getLong(1);
                long localUpdateMessageId = cursor.getLong(2);
                boolean shouldUpdateColumn = false;
                // A pending value at or below the confirmed one is not sent and the row is left as
                // it is.
                if (localUpdateMessageId > currentUpdateMessageId) {
                    shouldUpdateColumn = true;
                    try {
                        currentUpdateMessageId = sendStatusCallback.updateStatus(threadId, localUpdateMessageId);
                        numThreadsUpdated = true;
                    } catch (EDAMNotFoundException e) {
                        LOGGER.error(logPrefix + " EDAMNotFoundException for thread " + threadId + " and message " + localUpdateMessageId, e);
                    } catch (TException e) {
                        shouldUpdateColumn = false;
                        LOGGER.error(logPrefix + " TException message: " + e.getMessage(), e.getCause());
                    } catch (EDAMUserException e) {
                        LOGGER.error(logPrefix + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);

                        // A permission error on the authentication token counts as delivered
                        if (EDAMErrorCode.PERMISSION_DENIED == e.getErrorCode()
                                && "authenticationToken".equals(e.getParameter())) {
                            currentUpdateMessageId = localUpdateMessageId;
                        }
                    } catch (EDAMSystemException e) {
                        shouldUpdateColumn = false;
                        LOGGER.error(logPrefix + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                    }
                }

                if (shouldUpdateColumn) {
                    ContentValues values = new ContentValues();
                    values.put(updateColumn, currentUpdateMessageId);
                    values.putNull(localUpdateColumn);
                    int numRows = account.getWriteHelper().update(EvernoteContract.MessageThreads.CONTENT_URI, values,
                            "message_thread_id=?", new String[]{Long.toString(threadId)});
                    if (numRows != 1) {
                        LOGGER.error(logPrefix + " update of " + threadId + " didn't update just one row: " + numRows);
                    }
                }
            }
            return numThreadsUpdated;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Runs one full sync pass and returns true; server errors are logged, and anything else
     * escapes through rethrow$. The order is: push block changes, send queued messages, schedule a
     * send retry if sends failed, download sync chunks from the stored max event id up to the
     * server's, push read and delete positions, then schedule a poll job or refresh the web socket
     * registration. The finally block closes both connections, sends the sync-done broadcast even
     * after an error and, for send actions with no retry yet scheduled, asks getRetrySeconds for
     * one.
     */
    public final boolean sync(AppAccount account, Intent intent) {
        try {
            Global.features().sleepForTesting(Pref.Test.SYNC_WITH_DELAY.getValue(), 10000L);
            LOGGER.debug("sync starting account: " + account.getUserId());
            boolean result = false;
            EvernoteSession session;
            boolean isLinked;
            MessageStore.Client messageClient = null;
            SyncConnection<MessageStore.Client> messageSyncConn = null;
            SyncConnection<NoteStore.Client> noteSyncConn = null;
            NoteStore.Client noteStore;
            Intent broadcast = new Intent("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");

            MessagesSentTo syncedThreads = new MessagesSentTo();
            // Sentinel meaning no failed send has asked for a retry yet; sendQueuedMessages lowers
            // it.
            mScheduleSendRetrySeconds = Integer.MAX_VALUE;
            final boolean sendAction = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION"
                    .equals(intent.getAction());
            try {
                session = EvernoteService.getSession(getApplicationContext(), account.info());
                messageSyncConn = session.getMessageStoreSyncConnection();
                if (null != messageSyncConn) {
                    messageClient = messageSyncConn.getClient();
                    noteSyncConn = session.getSyncConnection();
                    noteStore = noteSyncConn.getClient();
                    if ((messageClient != null) && (noteStore != null)) {
                        final boolean receivedBlockedUpdates = sendBlockedUpdates(account, session, messageClient) > 0;
                        sendQueuedMessages(account, session, messageClient, syncedThreads);
                        boolean hasNewAttachments = syncedThreads.hadAttachments;
                        // The pass counts as changed when any block update succeeded or any
                        // message send was tried.
                        result = receivedBlockedUpdates | syncedThreads.any();

                        if (hasNewAttachments) {
                            broadcast.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                        }
                        if (mScheduleSendRetrySeconds != Integer.MAX_VALUE) {
                            scheduleNewSendAttempt(account, mScheduleSendRetrySeconds);
                        }
                        ArrayList<Pair<Long, Long>> threads = new ArrayList<>();
                        long lastSync = SyncServiceState.getUserMaxMessageEventId(account);
                        // The server max comes from the intent when startSync was given a
                        // SyncState; otherwise it is fetched with getSyncState.
                        long serverMax = intent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA") ?
                                intent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1) : -1;
                        if (serverMax == -1) {
                            serverMax = noteStore.getSyncState(session.getAuthenticationToken()).getUserMaxMessageEventId();
                        }
                        // A positive server max means the account has message history, which is
                        // recorded on the account info when not yet set.
                        isLinked = serverMax > 0;
                        if (isLinked && !account.info().getHasWorkChats()) {
                            account.info().setHasWorkChats(true, true);
                        }
                        boolean hasNewIdentities = false;

                        // Chunks are fetched only when the server is ahead of the local max event
                        // id.
                        if (serverMax > lastSync) {
                            MessageSyncFilter filter = new MessageSyncFilter();
                            do {
                                filter.setAfterEventId(lastSync);
                                MessageSyncChunk chunk = messageClient.getMessageSyncChunk(session.getAuthenticationToken(), filter);
                                SyncChunkProcessResult res = processSyncChunk(account, chunk, threads);
                                if (null != res) {
                                    result |= res.hadChanges;
                                    // Keeps whether the latest chunk stored new messages; it is
                                    // later passed as startPolling, so incoming messages restart
                                    // the poll cycle.
                                    hasNewIdentities = res.hadNewMessages;
                                    broadcast.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", res.hadNewAttachments);
                                    broadcast.putExtra("EXTRA_HAS_NEW_IDENTITIES", res.hadNewIdentities);
                                }
                                // Keeps paging while the chunk's max is below the user's overall
                                // max. Example: local 100 and a first chunk max of 180 out of 250
                                // fetch again after 180; a chunk max of 250 stops. A chunk without
                                // a user max, or with chunk max 0, also stops.
                                if (chunk.isSetUserMaxEventId() && chunk.getChunkMaxEventId() > 0) {
                                    final boolean more = chunk.getChunkMaxEventId() < chunk.getUserMaxEventId();
                                    lastSync = chunk.getChunkMaxEventId();
                                    if (!more) {
                                        break;
                                    }
                                } else {
                                    break;
                                }

                            } while (true);
                        }
                        // now update read status...
                        result |= sendUpdateReadStatus(account, session, messageClient);
                        result |= sendUpdateDeleteStatus(account, session, messageClient);
                        // Thread and message ids are added only when something changed; the
                        // broadcast itself is sent in finally either way.
                        if (result) {
                            fillSyncDoneBroadcast(broadcast, account, threads);
                        }
                        // With aggressive polling on, a poll job follows this sync; otherwise the
                        // web socket registration is refreshed instead.
                        if (account.pref().AGGRESSIVE_MESSAGE_POLLING.getValue()) {
                            scheduleSyncPoll(account, intent, syncedThreads, hasNewIdentities);
                        } else {
                            EvernoteWebSocketService.refreshRegistration(this, account);
                        }
                        MiscUpgrade.upgradeAfterMessageSyncSuccessful();
                    } else {
                        LOGGER.error("Cannot get message store client");
                    }
                } else {
                    LOGGER.error("Cannot get messageSyncConnection");
                }
            } catch (EDAMUserException e1) {
                LOGGER.error("", e1);
            } catch (EDAMSystemException e1) {
                LOGGER.error("", e1);
            } catch (TException e1) {
                LOGGER.error("", e1);
            } catch (EDAMNotFoundException e) {
                LOGGER.error("", e);
            } catch (Exception e) {
                LOGGER.error("Unexpected error syncing messages", e);
            } finally {

                // send the broadcast even if nothing synced

                try {
                    // Each close has its own try, so a null or failing connection does not stop
                    // the broadcast below.
                    messageSyncConn.close();
                } catch (Exception e) {
                }
                try {
                    noteSyncConn.close();
                } catch (Exception e) {
                }
                Global.accountManager().putAccount(broadcast, account);
                broadcast.putExtra("time_finished", System.currentTimeMillis());
                ContextKt.sendEvernoteBroadcast(this, broadcast);
                // Only a send action that scheduled no retry of its own falls back to
                // getRetrySeconds, which also counts one attempt for each qualifying pending
                // message.
                if (sendAction && mScheduleSendRetrySeconds == Integer.MAX_VALUE) {
                    final long retry = getRetrySeconds(account);
                    if (retry > 0) {
                        scheduleNewSendAttempt(account, retry);
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            // anything not handled above is passed on through rethrow$
            throw rethrow$(t);
        }
    }

    /**
     * A message attachment that can carry the privilege to grant to the recipients; -1 means none.
     */
    public static class OutboundMessageAttachment extends MessageAttachment {
        /**
         * -1 leaves the privilege column empty in send, so no share is made for the attachment;
         * any other value is stored and later read by fillOutboundMessageAttachments to share
         * before sending.
         */
        public int privilege = -1;
    }

    /**
     * Moves all outbound messages of an outbound thread over to the given message thread.
     */
    public final void updateOutboundMessagesToUseThreadId(@NonNull AppAccount account, long outboundThreadId,
            long messageThreadId) {
        // Clearing outbound_message_thread_id moves the rows out of the per-outbound-thread pass
        // of sendQueuedMessages and into the pass for messages with a destination thread.
        ContentValues values = new ContentValues();
        values.put("destination_message_thread_id", messageThreadId);
        values.putNull("outbound_message_thread_id");
        String[] selectionArgs = {"" + outboundThreadId};
        account.getWriteHelper()
                .update(EvernoteContract.OutboundMessages.CONTENT_URI, values, "outbound_message_thread_id=?", selectionArgs);
    }

    /**
     * Raises the thread's max message id, leaving it alone if it is already higher.
     */
    public final void updateThreadMaxMessageId(@NonNull AppAccount account, long messageThreadId, long maxMessageId) {
        // Example: stored 30 and new 25 leave 30; stored null or 20 become 25. A thread with no
        // row is not created here.
        ContentValues values = new ContentValues();
        values.put("max_message_id", maxMessageId);
        String[] selectionArgs = {"" + messageThreadId, "" + maxMessageId};
        Uri uri = EvernoteContract.MessageThreads.CONTENT_URI;
        account.getWriteHelper()
                .update(uri, values, "message_thread_id=? and (max_message_id is null or max_message_id<?)", selectionArgs);
    }

    /**
     * Points an existing thread row at the outbound thread it replaces so
     * checkForThreadForOutboundThread can find it; an update count other than one is only logged.
     */
    public final void updateThreadToUseOriginalOutboundThread(@NonNull AppAccount account, long messageThreadId,
            long originalOutboundThreadId) {
        ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        String[] selectionArgs = {"" + messageThreadId};
        if (account.getWriteHelper()
                .update(EvernoteContract.MessageThreads.CONTENT_URI, values, "message_thread_id=?", selectionArgs) != 1) {
            LOGGER.error("Wrong update count when updating message thread " + messageThreadId
                    + " to use original " + originalOutboundThreadId);
        }
    }

    /**
     * Send a message to a message thread.
     * @param account
     * @param message the message to send
     * @param destination the destination thread or person. To start a new thread from scratch,
     *                    just pass a destination with no thread id set but contacts filled in.
     * @return the row id in the outbound message store of the message queue, or -1 on failure.
     */
    static public long send(final AppAccount account, final com.evernote.edam.messagestore.Message message, final Destination destination) {
        // Queues with no outbound thread hint, so routing comes only from destination.
        return send(account, message, destination, -1L);
    }

    /**
     * DB write operation
     */
    static public long send(@NonNull final AppAccount account, final com.evernote.edam.messagestore.Message message, final Destination destination, final long outboundMessageThreadIdHint) {
        // Queues a message locally and starts a send sync; the server is contacted later by
        // sendQueuedMessages. The destination is resolved as the real thread that replaced the
        // hinted outbound thread; else, for one recipient and no hint, the existing private thread
        // with that contact or its pending outbound thread; else the given thread id; else a new
        // outbound thread with the recipients as participants. Returns the new outbound message
        // id, or -1 on any error.
        Uri outboundMessageThreadUri = null;
        try
        {
            final ContentValues messageSplice = new ContentValues();
            long outboundMessageThreadId = outboundMessageThreadIdHint;
            // Looked up before taking sSendMessageLock; the lookup takes mNewThreadCreatedLock
            // itself.
            long messageThreadId = checkForThreadForOutboundThread(account, outboundMessageThreadId);
            int participantCount = 0;
            synchronized (sSendMessageLock) {
                Destination writeDestination = destination;
                // Check if there's a message thread with this one contact already and use it as destination instead
                if ((messageThreadId == -1) && (outboundMessageThreadIdHint == -1) && (writeDestination != null) && !writeDestination.isSetMessageThreadId() && writeDestination.isSetRecipients() && (writeDestination.getRecipients().size() == 1)) {
                    final MessageUtil.GetPrivateThreadOfResult privateThreadResult = account.messages().getPrivateThreadOf(writeDestination.getRecipients().get(0));
                    if (privateThreadResult.messageThreadId != -1) {
                        messageThreadId = privateThreadResult.messageThreadId;
                    }
                    else {
                        if (privateThreadResult.outboundThreadId != -1) {
                            outboundMessageThreadUri = EvernoteContract.OutboundMessageThreads.CONTENT_URI.buildUpon().appendPath(String.valueOf(privateThreadResult.outboundThreadId)).build();
                            outboundMessageThreadId = privateThreadResult.outboundThreadId;
                        }
                    }
                }

                // Resolve destination

                if (messageThreadId != -1) {
                    // A message thread already exists, so send to it instead of the outbound thread
                    writeDestination = new Destination();
                    // The replacement destination holds only the thread id, so any recipients
                    // given by the caller are not stored for this message.
                    writeDestination.setMessageThreadId(messageThreadId);
                    final List<MessageThreadParticipant> participants = account.messages().getOutboundThreadParticipants(messageThreadId);
                    if ((participants != null) && (participants.size() > 0)) {
                        participantCount = participants.size();
                    }
                    // Clearing the outbound id makes the message go straight to the thread.
                    outboundMessageThreadId = -1;
                }

                // Without a thread id the message waits in an outbound thread, a new one unless an
                // existing outbound thread was found.
                if ((writeDestination == null) || !writeDestination.isSetMessageThreadId()) {
                    // Create an outbound thread
                    if (outboundMessageThreadId == -1) {
                        final ContentValues outboundMessageThreadValues = new ContentValues();
                        // group_thread is true only for more than one recipient.
                        outboundMessageThreadValues.put("group_thread", (writeDestination != null) && writeDestination.isSetRecipients() && (writeDestination.getRecipients().size() > 1));
                        outboundMessageThreadUri = account.getWriteHelper().insert(EvernoteContract.OutboundMessageThreads.CONTENT_URI, outboundMessageThreadValues);
                        // The new row id is the second path segment of the URI returned by insert.
                        outboundMessageThreadId = Long.parseLong((outboundMessageThreadUri.getPathSegments().get(1)));
                    }
                    messageSplice.put("outbound_message_thread_id", outboundMessageThreadId);
                } else {
                    LOGGER.debug("queuing send to " + writeDestination.getMessageThreadId());
                    messageSplice.put("destination_message_thread_id", writeDestination.getMessageThreadId());
                    // The reshare flag is stored only for thread destinations; sendQueuedMessages
                    // reads it back.
                    if(message.isReshareMessage()) {
                        messageSplice.put("reshare_message", 1);
                    }
                    participantCount = account.messages().getThreadParticipants(Evernote.getEvernoteApplicationContext(), writeDestination.getMessageThreadId()).size();
                }

                // sent_at defaults to now; sendQueuedMessages later compares it with
                // TIME_UNTIL_PENDING to decide when to report the message as failed.
                messageSplice.put("sent_at", message.isSetSentAt() ? message.getSentAt() : System.currentTimeMillis());
                if (message.isSetBody()) {
                    messageSplice.put("message_body", message.getBody());
                }
                // Attempt bookkeeping starts at zero; sendQueuedMessages and getRetrySeconds raise
                // send_attempt_count.
                messageSplice.put("send_attempt_count", 0);
                messageSplice.put("last_send_attempt", 0);
                final Uri outboundMessageUri = account.getWriteHelper().insert(EvernoteContract.OutboundMessages.CONTENT_URI, messageSplice);

                boolean newThread = false;

                // Participant rows are written whenever the destination has no thread id,
                // including when an existing outbound thread was reused.
                if ((writeDestination != null) && !writeDestination.isSetMessageThreadId()) {
                    if (writeDestination.isSetRecipients() && (writeDestination.getRecipients().size() != 0)) {
                        if (outboundMessageThreadUri == null) {
                            LOGGER.error("No dest thread id and no outboundMessageThreadUri");
                            return -1;
                        }
                        participantCount = writeDestination.getRecipients().size();
                        newThread = messageThreadId < 0;
                        final Uri participantsUri = outboundMessageThreadUri.buildUpon().appendPath("participants").build();
                        for (final Contact recipient : writeDestination.getRecipients()) {
                            messageSplice.clear();
                            if (recipient.isSetName()) {
                                messageSplice.put("name", recipient.getName());
                            }
                            messageSplice.put("contact_id", recipient.getId());
                            messageSplice.put("contact_type", recipient.getType().getValue());
                            if (recipient.isSetPhotoUrl()) {
                                messageSplice.put("photo_url", recipient.getPhotoUrl());
                            }
                            // Add a row to the outbound thread participants table
                            account.getWriteHelper().insert(participantsUri, messageSplice);
                        }
                    } else {
                        // Caught by the outer catch, so the caller gets -1.
                        throw new IllegalArgumentException("You can't have no destination message thread id and no recipients");
                    }
                }

                if (message.isSetAttachments()) {
                    final Uri attachmentsUri = outboundMessageUri.buildUpon().appendPath("attachments").build();
                    int sequenceNumber = 0;
                    for (final MessageAttachment attachment : message.getAttachments()) {
                        messageSplice.clear();
                        messageSplice.put("guid", attachment.getGuid());
                        messageSplice.put("ordering", sequenceNumber++);
                        messageSplice.put("shard_id", attachment.getShardId());
                        messageSplice.put("type", attachment.getType().getValue());
                        // Extended info, if set:
                        if (attachment.isSetTitle()) {
                            messageSplice.put("title", attachment.getTitle());
                        }
                        if (attachment.isSetSnippet()) {
                            messageSplice.put("snippet", attachment.getSnippet());
                        }
                        if (attachment instanceof OutboundMessageAttachment) {
                            final int privilege = ((OutboundMessageAttachment) attachment).privilege;
                            if (privilege != -1) {
                                messageSplice.put("privilege", privilege);
                            }
                        }
                        messageSplice.put("user_id", attachment.getUserId());
                        account.getWriteHelper().insert(attachmentsUri, messageSplice);
                    }
                }

                // newThread is true only when the message opened an outbound thread with
                // recipients and no real thread was found.
                MessagingGAHelper.trackSendMessage(account, message, newThread, participantCount);
                final Intent intent = new Intent("com.obnevio.everconnection.action.MESSAGE_SEND_STARTED");
                intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", message.isSetAttachments());
                Global.accountManager().putAccount(intent, account);
                ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);

                // The message is sent by this queued sync, not by this call.
                startSync(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
                // Returns the outbound message row id, parsed in base 10 from the second path
                // segment of its URI.
                return Long.parseLong(outboundMessageUri.getPathSegments().get(1), 10);
            }
        }
        catch (Exception e) {
            LOGGER.error("Error queuing message", e);
        }
        return -1;
    }

    /**
     * DB write operation
     */
    public static void startSync(AppAccount account, final String action) {
        // Starts with no server state, so sync fetches the server max itself.
        startSync(account, action, null);
    }

    /**
     * DB write operation
     */
    static public void startSync(AppAccount account, final String action, final SyncState state) {
        // Builds an intent with the action, the account and, when a SyncState is known, the
        // server's max message event id, enqueues it, and then calls
        // ProfileDbUtil.INSTANCE.fetchUsersInfoByIdInsertInentities on every start.
        LOGGER.debug("Starting MessageSyncService action: "+ action);
        Intent intent = new Intent();
        intent.setAction(action);
        Global.accountManager().putAccount(intent, account);
        if (state != null) {
            // Pass the server's max message event id along with the intent
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", state.getUserMaxMessageEventId());
        }
        enqueue(intent);
        ProfileDbUtil.INSTANCE.fetchUsersInfoByIdInsertInentities();
    }

    /**
     * Write to the local DB that we've read a thread in a message thread, and if
     * necessary enqueue writing back to the message store server.
     *
     * @param account         the account to update
     * @param messageThreadId the message thread id
     * @param maxReadMessageId the max event id of any message in that thread that has been read through the UI
     * @param updatePreference whether we require / would prefer that this update is sent to the server eagerly
     */
    static public void updateReadStatus(@NonNull AppAccount account, final long messageThreadId, final long maxReadMessageId, final UpdateSyncPreference updatePreference) {
        // The broadcast goes out only when queueMessageThreadUpdate changed a row, so reading an
        // already read or unknown message stays silent.
        if (queueMessageThreadUpdate(account, "updateReadStatus", "local_last_read_message_id", "last_read_message_id", messageThreadId, maxReadMessageId, updatePreference)) {
            Intent i = new Intent("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
            i.putExtra("EXTRA_THREAD_ID", messageThreadId);
            Global.accountManager().putAccount(i, account);
            ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), i);
        }
    }

    /**
     * Write to the local DB that we've deleted messages in a message thread, and if
     * necessary enqueue writing back to the message store server.
     *
     * @param account         the account to update
     * @param messageThreadId the message thread id
     * @param maxDeletedMessageId the max event id of any message in that thread that has been deleted through the UI
     * @param updatePreference whether we require / would prefer that this update is sent to the server eagerly
     */
    static public void updateDeleteStatus(@NonNull AppAccount account, final long messageThreadId, final long maxDeletedMessageId, final UpdateSyncPreference updatePreference) {
        // Unlike read updates, no broadcast is sent here.
        queueMessageThreadUpdate(account, "updateDeleteStatus", "local_max_deleted_message_id", "max_deleted_message_id", messageThreadId, maxDeletedMessageId, updatePreference);
    }

    /**
     * Writes the attempt count, the time of this attempt and the fail type to one outbound message
     * row; success also stamps sent_at. A fail type other than NONE removes the message from every
     * send query, since they all require fail_type=0.
     */
    public static void updateOutboundMessageFailedState(@NonNull
            AppAccount account, long outboundMessageId, int sendAttemptCount,
            @NonNull OutboundMessageFailType failType, boolean success) {

        ContentValues messageSplice = new ContentValues();
        if (success) {
            messageSplice.put("sent_at", System.currentTimeMillis());
        }
        messageSplice.put("send_attempt_count", sendAttemptCount);
        messageSplice.put("last_send_attempt", System.currentTimeMillis());
        messageSplice.put("fail_type", failType.getValue());
        // Long.toString with radix 0 falls back to base 10, as it does for any radix outside the
        // allowed range.
        int update = account.getWriteHelper()
                .update(Uri
                                .withAppendedPath(EvernoteContract.OutboundMessages.CONTENT_URI,
                                        Long.toString(outboundMessageId, 0)), messageSplice,
                        null, null);
        if (update != 1) {
            LOGGER.error("updateOutboundMessageFailedState updated unexpected number of rows: " + update);
        }
    }

    /**
     * Built only to pass to SystemUtils.reportException with a recipient failure reason;
     * sendQueuedMessages does not throw it.
     */
    public static class MessageSendFailedContactsException extends Exception {
        public MessageSendFailedContactsException(String message) {
            super(message);
        }
    }

    /**
     * Tries once to send each queued message of one outbound thread or, with -1, every message
     * without an outbound thread, in id order; rows need fewer than 20 attempts and fail type 0. A
     * sent message is saved like a synced one and its outbound row deleted. A failed one gets its
     * attempt count raised and a fail type, and may lower mScheduleSendRetrySeconds. Messages
     * still unsent a minute after sent_at are listed in a MESSAGE_SENDING_FAILED broadcast at the
     * end.
     */
    public final void sendQueuedMessages(@NonNull AppAccount account,
                                    EvernoteSession session,
                                    MessageStore.Client client,
                                    long outboundThreadIdOrAll,
                                    MessagesSentTo messagesSentTo) throws Exception {
        Cursor cur = null;

        //only try to send messages that were attempted <20 times
        String selection;
        String[] selectionArgs;
        if (outboundThreadIdOrAll != -1L) {
            selectionArgs = new String[] {
                    outboundThreadIdOrAll + "", "" + 20
            };
            selection = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
        } else {
            selection = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
            selectionArgs = new String[] {
                    "" + 20
            };
        }

        // (thread id, message id) of messages that failed for too long, reported in a broadcast at the end
        ArrayList<Pair<Long, Long>> failedMessages = new ArrayList<Pair<Long, Long>>();

        try {
            cur = account.getQueryHelper().query(EvernoteContract.OutboundMessages.CONTENT_URI, new String[] { "id",
                    "destination_message_thread_id", "sent_at",
                    "message_body", "send_attempt_count",
                    "fail_type", "reshare_message"
            }, selection, selectionArgs, "id");

            // last destination thread id, reused for messages saved without one
            long destinationThreadId = -1;
            OutboundMessageFailType failType = OutboundMessageFailType.NONE;
            if (null == cur) {
                LOGGER.error("Cannot get outbound messages cursor");
                return;
            }

            while (cur.moveToNext()) {
                Pair<Long, Long> failedMessage;
                long messageId = cur.getLong(0);

                com.evernote.edam.messagestore.Message m = new com.evernote.edam.messagestore.Message();
                Destination d = new Destination();

                // If there is a existing dthread of this outbound thread, just send it to dthread;
                // if this is first message and thread id is null, meaning a new thread is going to be created
                if (!cur.isNull(1)) {
                    destinationThreadId = cur.getLong(1);
                    d.setMessageThreadId(destinationThreadId);
                } else {
                    // Once the first message of an outbound thread has created a real thread,
                    // later rows of this loop that show no destination reuse that id instead of
                    // creating another thread.
                    if (destinationThreadId != -1L) {
                        d.setMessageThreadId(destinationThreadId);
                    } else {
                        // Only a message with no known thread is sent with recipients, so
                        // createOrSendToThread creates the thread for it.
                        fillOutboundMessageDestinationContacts(account, d, outboundThreadIdOrAll);
                    }
                }

                m.setBody(cur.getString(3));
                int failCount = cur.getInt(4);
                failType = OutboundMessageFailType.NONE;
                Context applicationContext = getApplicationContext();
                boolean sent = false;
                try {
                    // The ids are recorded before sending, so scheduleSyncPoll starts polling even
                    // when this send fails.
                    if (destinationThreadId != -1L) {
                        messagesSentTo.threadIds.add(destinationThreadId);
                    }
                    if (outboundThreadIdOrAll != -1L) {
                        messagesSentTo.outboundThreadIds.add(outboundThreadIdOrAll);
                    }
                    fillOutboundMessageAttachments(account, m, messageId, d);


                    // Test hook for internal builds: every send fails as a bad-data user error.
                    if (Global.features().isUserInternalBuild() && Pref.Test.FAIL_ALL_MESSAGES.getValue()) {
                        throw new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
                    }
                    // The current user is removed from the recipients; a list left with no one
                    // else, or with more than 49, becomes BAD_DATA_FORMAT on
                    // destination.recipients, which the handler below treats as a permanent
                    // contacts failure.
                    if (d.isSetRecipients()) {
                        boolean hasOtherRecipient = false;
                        for (ListIterator<Contact> i = d.getRecipients().listIterator(); i.hasNext(); ) {
                            Contact contact = i.next();
                            IdentityUtil.IdentitySearch is = new IdentityUtil.IdentitySearch();
                            is.contactType = contact.getType();
                            is.contactId = contact.getId();

                            if (account.identityUtil().isMe(is)) {
                                i.remove();
                            } else {
                                hasOtherRecipient = true;
                            }
                        }

                        boolean shouldDeleteMessage;
                        if (!hasOtherRecipient) {
                            LOGGER.warn("You can't start a thread with yourself");
                            shouldDeleteMessage = true;
                        } else if (d.getRecipients().size() > 49) {
                            LOGGER.error("Had " + d.getRecipients().size() + " recipients which is too many");
                            shouldDeleteMessage = true;
                        } else {
                            shouldDeleteMessage = false;
                        }

                        if (shouldDeleteMessage) {
                            EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
                            e.setParameter("destination.recipients");
                            SystemUtils.reportException(e);
                            throw e;
                        }
                    }


                    m.setReshareMessage(cur.getInt(6) == 1);
                    boolean reshareMessage = m.isReshareMessage();
                    // A reshare to a known thread sends no body; the thread's attachments are
                    // reshared and sent with the reshare recipients' identity ids, which are
                    // removed after the send succeeds.
                    if (reshareMessage && destinationThreadId != -1L) {
                        //reshare mode: send the thread's attachments instead of a body
                        m.setBody(null);
                        account.messages().reshareAttachments(applicationContext, destinationThreadId);
                        m.setAttachments(account.messages().getAttachments(destinationThreadId));
                        m.setDestinationIdentityIds(account.messages().getReshareRecipientIds(destinationThreadId));
                    }

                    com.evernote.edam.messagestore.Message message = createOrSendToThread(account, session, client, m, d);
                    if (m.isReshareMessage() && destinationThreadId != -1L) {
                        //remove the reshare recipients of this thread
                        account.messages().removeReshareRecipients(destinationThreadId);
                    }

                    // A thread created from an outbound thread is recorded at once, so later
                    // messages of this loop and later lookups use it; it is a group thread when
                    // there were more than one recipient.
                    if (outboundThreadIdOrAll != -1L && destinationThreadId == -1L) {
                        destinationThreadId = message.getMessageThreadId();

                        saveNewThreadForOutboundThread(account,
                                destinationThreadId,
                                outboundThreadIdOrAll,
                                d.isSetRecipients() && d.getRecipients().size() > 1);
                    }

                    // The server's copy is stored like a synced message, so the sent message shows
                    // in the thread before the next download.
                    boolean hadNewAttachments = saveMessage(account, message).hadNewAttachments;
                    if (hadNewAttachments) {
                        messagesSentTo.hadAttachments = true;
                    }
                    sent = true;
                    // the value is read but not used
                    account.pref().AGGRESSIVE_MESSAGE_POLLING.getValue().booleanValue();
                    // The outbound row is removed only after the message is stored locally.
                    removeOutboundMessage(account, messageId);
                } catch (EDAMInvalidContactsException e) {
                    LOGGER.error("Error sending message to new thread because of invalid contacts: " + e.getParameter(), e);
                    try {
                        // Invalid contacts fail the whole outbound thread and give this message
                        // the CONTACT fail type, which ends its retries.
                        markOutboundThreadAsFailed(account, outboundThreadIdOrAll, OutboundMessageThreadFailType.CONTACTS);
                    } catch (Exception ee) {
                        LOGGER.error("Error updating thread as failed", ee);
                    }
                    failType = OutboundMessageFailType.CONTACT;
                } catch (EDAMUserException e) {
                    String parameter = e.getParameter();
                    EDAMErrorCode errorCode = e.getErrorCode();

                    // BAD_DATA_FORMAT on the recipients of a new thread marks the outbound thread
                    // CONTACTS so it leaves the send queue; for an existing thread only a report
                    // is made.
                    if (errorCode == EDAMErrorCode.BAD_DATA_FORMAT) {
                        LOGGER.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                        if ("destination.recipients".equalsIgnoreCase(parameter)) {
                            if (d.isSetMessageThreadId()) {
                                SystemUtils.reportException(new MessageSendFailedContactsException("Destination thread id: " + d.getMessageThreadId()));
                            } else {
                                List<Contact> contacts = d.getRecipients();
                                String reason;
                                if (contacts == null) {
                                    reason = "Recipients is null";
                                } else if (contacts.size() == 0) {
                                    reason = "Has no recipients";
                                } else if (contacts.size() > 49) {
                                    reason = "Too many recipients: " + contacts.size();
                                } else {
                                    reason = null;
                                }

                                SystemUtils.reportException(new MessageSendFailedContactsException(reason));

                                markOutboundThreadAsFailed(account, outboundThreadIdOrAll, OutboundMessageThreadFailType.CONTACTS);
                            }
                        } else {
                            LOGGER.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                        }
                    }

                    // TOO_MANY with PRIVATE_THREAD_ALREADY_EXISTS keeps fail type NONE so the
                    // message is tried again; every other user error sets UNKNOWN, which takes it
                    // out of the send queries.
                    if (errorCode == EDAMErrorCode.TOO_MANY && "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(parameter))
                        failType = OutboundMessageFailType.NONE;
                    else
                        failType = OutboundMessageFailType.UNKNOWN;
                } catch (EDAMSystemException e) {
                    // System errors and unexpected exceptions leave the fail type at NONE, so the
                    // message stays queued for retry.
                    EDAMErrorCode error = e.getErrorCode();
                    LOGGER.error("EDAMSystemException: " + (error == null ? null : error.name()));
                } catch (Exception e) {
                    LOGGER.error("Error sending message: ", e);
                } finally {
                    // a message that was not sent is marked as failed and scheduled for a retry
                    if (!sent) {
                        // Example: a message with 1 earlier attempt is stored with count 2, and
                        // the run's retry delay becomes at most SEND_RETRY_DELAY_SECONDS[1], 30 s;
                        // with 5 or more earlier attempts no delay is taken from the table.
                        updateOutboundMessageFailedState(account, messageId, failCount + 1, failType);
                        if (failCount < SEND_RETRY_DELAY_SECONDS.length) {
                            if (SEND_RETRY_DELAY_SECONDS[failCount] < mScheduleSendRetrySeconds) {
                                mScheduleSendRetrySeconds = SEND_RETRY_DELAY_SECONDS[failCount];
                            }
                        }
                        // A message queued at least TIME_UNTIL_PENDING ago is reported as failed,
                        // with its thread id or -1 when none is set.
                        if (System.currentTimeMillis() - cur.getLong(2) >= TIME_UNTIL_PENDING || failCount >= 20) {
                            Long failThreadId = m.isSetMessageThreadId() ? m.getMessageThreadId() : -1L;
                            Long failMessageId = m.getId();
                            failedMessage = new Pair<Long, Long>(failThreadId, failMessageId);
                            failedMessages.add(failedMessage);
                        }
                    }
                }


            }
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ignored) {

                }
            }

            // The failure broadcast is sent from finally, so messages collected before an
            // exception are still reported.
            if (!failedMessages.isEmpty()) {

                long[] threadIds = new long[failedMessages.size()];
                long[] messageIds = new long[failedMessages.size()];
                int i = 0;
                for (Pair<Long, Long> pair : failedMessages) {
                    threadIds[i] = pair.first;
                    messageIds[i] = pair.second;
                    i++;
                }
                Intent intent = new Intent("com.obnevio.everconnection.action.MESSAGE_SENDING_FAILED");
                intent.putExtra("EXTRA_THREAD_IDS", threadIds);
                intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
                Global.accountManager().putAccount(intent, account);
                ContextKt.sendEvernoteBroadcast(this, intent);
            }
        }
    }

    /**
     * Broadcast receiver that unwraps a service intent from EXTRA_INTENT and enqueues it, so a
     * broadcast can start this service's work; createIntent builds the wrapping intent aimed at
     * this receiver.
     */
    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {
        public static final String EXTRA_INTENT = "EXTRA_INTENT";

        public static Intent createIntent(@NonNull Intent intent) {
            return new Intent(Evernote.getEvernoteApplicationContext(), StartMessageSyncServiceReceiver.class)
                    .putExtra(EXTRA_INTENT, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Intent serviceIntent = (Intent) intent.getParcelableExtra(EXTRA_INTENT);
            if (serviceIntent == null) {
                MessageSyncService.LOGGER.error("Intent didn't contain the service intent");
                return;
            }
            MessageSyncService.enqueue(serviceIntent);
        }
    }

    /**
     * Throws the given throwable without declaring it as a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown unchanged; callers write throw rethrow$(t) only to satisfy the compiler, since
        // this method never returns.
        throw (T) thrown;
    }
}
