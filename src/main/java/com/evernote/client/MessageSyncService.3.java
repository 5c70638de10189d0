package com.evernote.client;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.Identity;
import com.evernote.edam.utility.MessageNotification;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.provider.QueryHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.thrift.TException;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class  MessageSyncService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    public static long sMaxPushMessageId = 0;

    public static final long[] SEND_RETRY_DELAY_SECONDS;

    public boolean mIsFullSync;

    public static class SyncChunkProcessResult {
        public boolean hadChanges;
        public boolean hadNewMessages;
        public boolean hadNewAttachments;
        public boolean hadNewIdentities;
    }

    /**
     * Applies a message sync chunk delivered by push. Any exception is logged and swallowed, so
     * the caller never sees a failure.
     */
    public final void processPushSyncNotification(AppAccount account, int getNotificationId) {
        try {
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

            // This runs before the event id checks, so the id of the first message of even a
            // skipped chunk raises the process-wide maximum. That maximum only grows.
            if (chunk.isSetMessages()) {
                List<Message> messageList = chunk.getMessages();
                if (messageList != null && !messageList.isEmpty()) {
                    long firstId = messageList.get(0).getId();
                    if (firstId > sMaxPushMessageId) {
                        sMaxPushMessageId = firstId;
                    }
                }
            }

            long userMaxEventId = SyncServiceState.getUserMaxMessageEventId(account);

            // The chunk is skipped when the stored max event id already reaches the chunk's max.
            // For example, with 120 stored and a chunk max of 120, nothing is applied.
            if (userMaxEventId >= chunk.getChunkMaxEventId()) {
                LOGGER.error("processPushSyncNotification - Already had changes");
                return;
            }

            // A push chunk is applied only if it continues exactly from the stored event id. For
            // example, with 100 stored and a notification whose previous id is 95, changes in
            // between were never seen, so a full sync runs instead of applying the chunk.
            if (userMaxEventId != messageNotification.getPreviousEventId()) {
                LOGGER.error("processPushSyncNotification - have missed changes, should just sync");
                startSync(account);
                return;
            }

            ArrayList<Pair<Long, Long>> threadMessageIdPairs = new ArrayList<>();
            SyncChunkProcessResult result = processSyncChunk(account, chunk, threadMessageIdPairs);
            LOGGER.debug("Processed push sync chunk successfully - hadChanges: " + result.hadChanges + " hadNewMessages: " + result.hadNewMessages);

            // The broadcast goes out only when something changed. Its id pairs cover only messages
            // that saveMessage reported as new.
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
     * Builds two parallel arrays, where index i of EXTRA_THREAD_IDS belongs with index i of
     * EXTRA_MESSAGE_IDS. An empty list gives two empty arrays.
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
     * Returns the delay in seconds before the next send retry, or -1 when nothing is pending or
     * the query fails. Every selected message has its send_attempt_count raised by one. Once the
     * count reaches the table length, the message is no longer selected. For example, with a table
     * length of 3 and counts 0 and 2, the delay is table[0]. The counts become 1 and 3, and the
     * second message drops out.
     */
    public final long getRetrySeconds(AppAccount account) {
        Cursor cursor = null;
        try {
            QueryHelper queryHelper = account.getQueryHelper();
            // Selecting only counts below the table length keeps cursor.getInt(0) a valid index
            // into SEND_RETRY_DELAY_SECONDS.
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
     * No exception is thrown when the row count is not exactly one, for example 0 for an unknown
     * thread id. The mismatch is only logged.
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
     * Returns the thread's participants other than the current user. Returns null when the query
     * yields no cursor or no rows. Returns an empty set when the current user is the only
     * participant.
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
                // Contact type and user id are read as long and narrowed to int.
                final ContactType contactType = ContactType.findByValue((int)cursor.getLong(contactTypeIndex));
                final int userId = (int)cursor.getLong(userIdIndex);
                // Leaving out the current user keeps only the recipients in the set.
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
     * Adds every participant of the outbound thread as a recipient. A null cursor is logged and
     * leaves the destination unchanged. Column indexes follow the projection order.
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

            // The cursor starts before the first row, so moveToNext visits every row and does
            // nothing on an empty result.
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                // Name and photo url are set only when the column holds a value, so these Contact
                // fields otherwise stay unset.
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
                // Errors from close are ignored so they cannot replace an exception thrown in the
                // try block.
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * mIsFullSync is reset first, so push, reply and thread-update actions leave it false. A null
     * action runs a full sync like the sync actions do.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        final AppAccount account = Global.accountManager().getAccountOrActive(intent);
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
                    // A missing extra gives notification id 0.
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
     * Steps run in order: threads, identities, messages, thread changes, deletions. The stored max
     * event id moves only after every step returns, so an exception in any step leaves it
     * unchanged.
     */
    public final SyncChunkProcessResult processSyncChunk(@NonNull AppAccount account, com.evernote.edam.messagestore.MessageSyncChunk chunk, ArrayList<Pair<Long, Long>> threadMessageIdPairs) throws Exception {
        SyncChunkProcessResult result = new SyncChunkProcessResult();
        result.hadChanges |= processUserThreads(account, chunk);
        // This is true whenever the chunk carries at least one identity, whether or not the saved
        // identities differ.
        result.hadChanges |= result.hadNewIdentities = processIdentities(account, chunk);
        result = processMessages(account, result, chunk, threadMessageIdPairs);
        result.hadChanges = result.hadNewMessages || result.hadNewAttachments;
        result.hadChanges |= processMessageThreadChanges(account, chunk, result);
        result.hadChanges |= removeDeletedMessages(account, chunk);

        // The contacts cache is refreshed once per chunk, not once per identity.
        if (result.hadNewIdentities) {
            account.identityUtil().refreshUsersContactsCache();
        }

        // An unset or zero chunk max leaves the stored id alone, and the stored id never moves
        // backward.
        if (chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
            long newMaxEventId = chunk.getChunkMaxEventId();
            if (newMaxEventId > SyncServiceState.getUserMaxMessageEventId(account)) {
                SyncServiceState.setUserMaxMessageEventId(account, newMaxEventId);
            }
        }

        return result;
    }

    /**
     * Returns the same result object it was given, with the message and attachment flags set. An
     * absent or empty message list resets both flags to false. A thread and message id pair is
     * appended only for messages that saveMessage reports as new.
     */
    public final SyncChunkProcessResult processMessages(@NonNull AppAccount account, SyncChunkProcessResult syncResult, com.evernote.edam.messagestore.MessageSyncChunk messageChunk, ArrayList<Pair<Long, Long>> runQueryFor) throws Exception {
        List<Message> messages = messageChunk.isSetMessages() ? messageChunk.getMessages() : null;
        if (messages == null || messages.size() == 0) {
            syncResult.hadNewAttachments = false;
            syncResult.hadNewMessages = false;
            return syncResult;
        }

        for (Message message : messages) {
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
     * Returns the locally stored event_id of the message. Returns -1 when the message lacks an id
     * or thread id, or when no local row is found.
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
     * Before the second check, the USN is read again because the guid may have been replaced. When
     * the note is uploaded, the guid is looked up again afterwards.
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
                // A TException propagates to the caller. Any other exception is wrapped, reported,
                // and turned into a false return.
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
     * Inserts one row per attachment, with ordering 0, 1, 2 and so on in list order. Returns false
     * when the message has no attachments and true otherwise.
     */
    public final boolean processMessageAttachments(@NonNull AppAccount account, com.evernote.edam.messagestore.Message message, boolean isNewMessage) throws Exception {
        List<MessageAttachment> messageAttachments = message.isSetAttachments() ? message.getAttachments() : null;
        if (messageAttachments == null || messageAttachments.size() == 0) {
            return false;
        }

        ContentValues cv = new ContentValues();
        int orderVal = 0;
        for (MessageAttachment messageAttachment : messageAttachments) {
            // Optional columns are put only when set, so clearing stops a previous attachment's
            // values from carrying over into this row.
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
                // Only note attachments sent by another user are refreshed. A message whose sender
                // id is unset is skipped.
                if (messageAttachment.getType() == MessageAttachmentType.NOTE
                    && message.isSetSenderId() && message.getSenderId() != account.getUserId()) {
                    SingleNoteShareClient singleNoteShareClient = account.singleNoteShareClient();
                    try {
                        singleNoteShareClient.updateLocalSingleNote(new NoteLinkHelper.NoteLinkInfo(messageAttachment.getGuid(), messageAttachment.getShardId(), messageAttachment.getNoteStoreUrl(), messageAttachment.getUserId()), false);
                    } catch(Exception e) {
                        // Revoked notes and business SSO failures are ignored
                        if (!singleNoteShareClient.isSingleNoteRevoked(e) && !SyncService.isFailedDueToBusinessSSO(account, e)) {
                            // By this point the attachment row is already inserted. The exception
                            // stops processing of the remaining attachments.
                            throw e;
                        }
                    }
                }
            }
        }
        return true;
    }
}
