package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.RemoteInput;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class MessageSyncService extends EvernoteJobIntentService {
    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    /**
     * Returns the message id to store in the thread's stored column once the update succeeds.
     */
    public interface UpdateStatusCallback {
        long updateStatus(long threadId, long maxMessageId)
                throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;
    }

    /**
     * Collects the thread ids messages were sent to. The constructor is private, so only this
     * class creates it.
     */
    public static class MessagesSentTo {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> outboundThreadIds = new HashSet<>();
        public boolean hadAttachments = false;

        private MessagesSentTo() {
        }

        /**
         * True when either set holds at least one id.
         */
        public boolean any() {
            return threadIds.size() > 0 || outboundThreadIds.size() > 0;
        }
    }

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
        // Declared outside the loop so the finally block can read it. userIdRetrieved stops a
        // value left from an earlier entry from being kept as pending.
        int userId = 0;
        int numSuccesses = 0;
        for (int i = 0; i < users.length(); i++) {
            boolean userIdRetrieved = false;
            boolean failed = true;
            try {
                userId = users.getInt(i);
                userIdRetrieved = true;
                // A zero id is skipped without a server call and is not kept as pending.
                if (userId == 0) {
                    failed = false;
                    continue;
                }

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
                if (failed) {
                    if (userIdRetrieved) {
                        successes.put(userId);
                    } else {
                        LOGGER.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i);
                    }
                }
            }
        }

        // Zero entries are neither failures nor successes, so they stop this check from passing.
        // The rewritten list then keeps only the failed ids and drops the zeros. Example: [0, 7],
        // where 7 succeeds, stores [].
        if (numSuccesses != users.length()) {
            LOGGER.error(String.format("Didn't manage to update all the blocked users. %d of %d updated",
                    numSuccesses, users.length()));
            account.pref().PENDING_BLOCKED_USERS.setValue(successes.toString());
        } else {
            account.pref().PENDING_BLOCKED_USERS.resetToDefaultValue();
        }

        return numSuccesses;
    }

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
            // With a null cursor this loop does nothing, but the final -1 pass below still runs.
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
        // Runs once after every queued thread id has been handled and the cursor is closed.
        sendQueuedMessages(account, session, client, -1L, messagesSentTo);
    }

    public final void sendReply(AppAccount account, Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput == null) {
            return;
        }
        CharSequence reply = remoteInput.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
        long threadId = intent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1L);
        // A reply without a thread id is dropped, as is an empty reply.
        if (threadId == -1L) {
            return;
        }
        if (reply != null && reply.length() != 0) {
            com.evernote.edam.messagestore.Message message = new com.evernote.edam.messagestore.Message();
            // The reply text is wrapped in a msg element to form the message body.
            message.setBody("<msg>" + reply + "</msg>");
            Destination d = new Destination();
            d.setMessageThreadId(threadId);
            MessageSyncService.send(account, message, d);
        }
    }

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
            // Delete status goes first. An exception escaping it skips the read status update for
            // this run.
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
            // The connection is closed on every path, including the early returns.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final boolean sendUpdateDeleteStatus(@NonNull AppAccount account, final EvernoteSession session, final MessageStore.Client client) {
        return sendUpdateStatus(account, "sendUpdateDeleteStatus", "max_deleted_message_id",
                "local_max_deleted_message_id", new UpdateStatusCallback() {
                    @Override
                    public long updateStatus(long threadId, long maxMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
                        return client.updateDeleteStatus(session.getAuthenticationToken(), threadId, maxMessageId);
                    }
                });
    }

    public final boolean sendUpdateReadStatus(@NonNull AppAccount account, final EvernoteSession session, final MessageStore.Client client) {
        return sendUpdateStatus(account, "sendUpdateReadStatus", "last_read_message_id",
                "local_last_read_message_id", new UpdateStatusCallback() {
                    @Override
                    public long updateStatus(long threadId, long maxMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
                        return client.updateReadStatus(session.getAuthenticationToken(), threadId, maxMessageId);
                    }
                });
    }

    public final boolean sendUpdateStatus(@NonNull AppAccount account, String logPrefix, String updateColumn,
                                     String localUpdateColumn, UpdateStatusCallback sendStatusCallback) {
        // Column order matters: the loop reads thread id, stored id and local id by index 0, 1 and
        // 2.
        String[] projection = new String[]{"message_thread_id", updateColumn, localUpdateColumn};
        final String where = localUpdateColumn + " is not null";

        Cursor cursor = null;
        // Set to true once any callback returns normally, even if the row update afterwards fails.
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
                // Only a local id ahead of the stored one is sent. Otherwise the local column
                // stays set, so the row matches the query again on every run.
                if (localUpdateMessageId > currentUpdateMessageId) {
                    shouldUpdateColumn = true;
                    try {
                        // The id the server returns is what gets stored, and it may differ from
                        // the local id that was sent.
                        currentUpdateMessageId = sendStatusCallback.updateStatus(threadId, localUpdateMessageId);
                        numThreadsUpdated = true;
                    } catch (EDAMNotFoundException e) {
                        LOGGER.error(logPrefix + " EDAMNotFoundException for thread " + threadId + " and message " + localUpdateMessageId, e);
                    } catch (TException e) {
                        // Transport and system errors leave the row untouched so the local id is
                        // sent again next time.
                        shouldUpdateColumn = false;
                        LOGGER.error(logPrefix + " TException message: " + e.getMessage(), e.getCause());
                    } catch (EDAMUserException e) {
                        // Other user errors still clear the local id. The stored id moves only in
                        // the permission case below.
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
                    // Clearing the local id takes the row out of the "is not null" filter, so it
                    // is not sent again.
                    values.putNull(localUpdateColumn);
                    int numRows = account.getWriteHelper().update(EvernoteContract.MessageThreads.CONTENT_URI, values,
                            "message_thread_id=?", new String[]{Long.toString(threadId)});
                    // message_thread_id is expected to match exactly one row. Any other count is
                    // only logged.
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
}
