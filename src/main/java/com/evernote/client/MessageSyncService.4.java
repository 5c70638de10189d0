package com.evernote.client;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.edam.messagestore.MessageThread;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.messagestore.MessageThreadChangeType;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.Identity;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageSyncService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    /**
     * Sole purpose is to hold the lock.  This is used to prevent duplicate threads/connections
     * from being added to the DB when we must wait for the sending of a message to create a thread.
     */
    public static final Object mNewThreadCreatedLock;

    /**
     * Whether the current sync is a full sync
     */
    public boolean mIsFullSync;

    /**
     * Flags describing what saving part of a chunk changed, collected so the caller can react
     * after processing.
     */
    public static class SyncChunkProcessResult {
        public boolean hadNewMessages;
        public boolean hadNewIdentities;
        public boolean hadNewAttachments;
        public boolean hadChanges;
    }

    /**
     * Upserts one thread row per user thread in the chunk, then its identities. Returns false for
     * a null or empty thread list, or when a lookup cursor is null. In that case threads already
     * written in this call stay written.
     */
    public final boolean processUserThreads(@NonNull final AppAccount account, MessageSyncChunk chunk) {
        Cursor cursor = null;

        List<UserThread> userThreads = chunk.isSetThreads() ? chunk.getThreads() : null;
        if (userThreads == null || userThreads.isEmpty()) {
            return false;
        }
        for (UserThread userThread : userThreads) {

            // A user thread without a message thread is logged and skipped; the rest of the chunk
            // is still processed.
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

                // Only whether a row exists is needed. On a fresh cursor this is true exactly when
                // the thread is stored. The cursor is then closed before any writes.
                boolean moveToFirstSucceeded = cursor.moveToNext();

                try {
                    cursor.close();
                } catch (Exception exception) {
                    // Ignore
                }

                final ContentValues values = new ContentValues();
                // Optional fields are written only when set, so an update keeps stored values for
                // fields the server left out.
                if (messageThread.isSetSnippet()) {
                    values.put("snippet", messageThread.getSnippet());
                }
                if (messageThread.isSetThreadMaxMessageId()) {
                    values.put("max_message_id", messageThread.getThreadMaxMessageId());
                }
                // Written on every upsert, set or not.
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
                    // An unexpected row count is only logged; processing goes on with the next
                    // thread.
                    if (rowsUpdated != 1) {
                        LOGGER.error("Update of message thread didn't go as expected.  RowsUpdated is " + rowsUpdated);
                    }
                } else {
                    values.put("message_thread_id", messageThreadId);
                    account.getWriteHelper().insert(EvernoteContract.MessageThreads.CONTENT_URI, values);
                }

                // Runs after the thread row exists, for both the insert and the update path.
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
     * Deletes messages with ids up to the thread's max deleted message id, and thread changes with
     * ids up to the same value. Returns true if any row was deleted for any thread in the chunk.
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

                // Accumulates across threads, so one deletion anywhere makes the result true.
                hadChanges |= (deletedData + deletedChanges) > 0;
            }
        }
        return hadChanges;
    }

    /**
     * Stores the given identity, updating its existing row or inserting a new one.
     */
    public final void saveIdentity(@NonNull AppAccount account, @NonNull Identity identity) {
        final ContentValues values = new ContentValues();

        // An identity without an id cannot be matched to a row and is dropped.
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
                    // The avatar cache is checked only when both a photo URL and a last-updated
                    // time arrive. The stored time is read before this save overwrites it. With no
                    // stored row, nothing is invalidated.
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
                                    // Invalidates only for a strictly newer time. For example,
                                    // stored 1000 and received 1500 invalidates; equal times do
                                    // not.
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
            // These flags are written on every save, whether or not the contact is set.
            values.put("deactivated", identity.isDeactivated());
            values.put("same_business", identity.isSameBusiness());
            values.put("blocked", identity.isBlocked());
            // Set to the current time on every save, regardless of the blocked value.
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
                    // Unlike the thread upsert, a bad row count here is also reported as an
                    // exception.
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
        final ContentValues values = new ContentValues();
        final SyncChunkProcessResult result = new SyncChunkProcessResult();

        final long messageThreadId = message.getMessageThreadId();
        final long messageId = message.getId();
        final long existingMessageEventId = getEventId(account, message);
        final boolean messageAlreadyExists = existingMessageEventId != -1;
        // A stored event id of -1 means the message is not stored yet. A stored message is a fat
        // message only when its stored event id is 0 and the incoming one is positive. For
        // example, stored 0 and incoming 57 gives a fat message that is rewritten. Stored 12 and
        // incoming 57 is not fat and returns early.
        final boolean isFatMessage = messageAlreadyExists && (message.isSetEventId() && message.getEventId() > 0) &&
                (existingMessageEventId == 0);

        // For an already stored message, only the read state may change; the row is left alone
        // unless it is fat.
        if(messageAlreadyExists) {
            if (shouldUpdateMaxReadMessageId(account, messageThreadId, messageId, message.getSenderId())) {
                // update lastReadMessageId if the message was sent from this client
                final UpdateSyncPreference updatePreference = mIsFullSync ? UpdateSyncPreference.NONE : UpdateSyncPreference.IMMEDIATE;
                updateReadStatus(account, messageThreadId, messageId, updatePreference);
                LOGGER.debug("updated read state of message that was sent from this client");
            }

            if (!isFatMessage) {
                // Returns a result with every flag false, so callers see no new messages for a
                // repeated message.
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

                // Runs for both insert and update, after the message row is written.
                updateThreadMaxMessageId(account, messageThreadId, messageId);

                result.hadNewMessages = true;

                // if this is a fat message and there are already attachments in the db, just delete everything and start again.
                if ((message.getAttachments() != null && !message.getAttachments().isEmpty()) && isFatMessage) {
                    account.getDeleteHelper().delete(EvernoteContract.MessageAttachments.CONTENT_URI, "message_id=? AND message_thread_id=?", new String[]{String.valueOf(messageId), String.valueOf(messageThreadId)});
                }

                // The flag passed is true for a fresh insert and false for a fat message rewrite.
                if (processMessageAttachments(account, message, !isFatMessage)) {
                    result.hadNewAttachments = true;
                }
            } else {
                LOGGER.error("Received message with no ID thread id ...");
            }
        } else {
            // A message without an id, or without a thread id, writes nothing and returns a result
            // with every flag false.
            LOGGER.error("Received message with no ID ...");

        }

        return result;
    }

    /**
     * Requires an id, a thread id and a change type, in that order. A missing one is logged,
     * reported, and returns false with nothing inserted.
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
                        // With a null result, the identity id is still stored on the change row,
                        // but no flag is set and no identity is saved.
                        if (messageSyncResult != null) {
                            messageSyncResult.hadNewIdentities = true;
                            // Only participant additions save the identity; any identity value
                            // still sets the flag.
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

    public final void saveNewThreadForOutboundThread(@NonNull AppAccount account, long newThreadId, long outboundThreadId, boolean isGroupThread) {
        // The lock makes the existence check and the insert one step for all callers holding it,
        // so two calls for the same thread cannot both insert. Order matters: the thread row is
        // settled first, then outbound messages are moved to the new id, and only then is the
        // outbound thread removed.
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

    public final void scheduleNewSendAttempt(AppAccount account, long delayInSeconds) {
        final long delayInMillis = TimeUnit.SECONDS.toMillis(delayInSeconds);
        new JobRequest.Builder("MessageSyncJob")
                .setExecutionWindow(delayInMillis / 2, delayInMillis)
                .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), account))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .scheduleAsync();
    }

    public enum UpdateSyncPreference {
        NONE,
        IMMEDIATE,
        DELAYED
    }
}
