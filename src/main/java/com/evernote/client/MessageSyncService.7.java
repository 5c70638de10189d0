package com.evernote.client;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Contact;
import com.evernote.messaging.MessageThreadParticipant;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.MessagingGAHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.obnevio.profile.db.ProfileDbUtil;

import ext.android.content.ContextKt;
import java.util.List;

public class MessageSyncService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    public static final Object sSendMessageLock;

    /**
     * A message attachment that can carry the privilege to grant to the recipients; -1 means none.
     */
    public static class OutboundMessageAttachment extends MessageAttachment {
        /**
         * -1 is the default, so a plain MessageAttachment and an unset privilege are stored the
         * same way.
         */
        public int privilege = -1;
    }

    public enum UpdateSyncPreference {
        NONE,
        IMMEDIATE,
        DELAYED
    }

    /**
     * Moves all outbound messages of an outbound thread over to the given message thread.
     */
    public final void updateOutboundMessagesToUseThreadId(@NonNull AppAccount account, long outboundThreadId,
            long messageThreadId) {
        ContentValues values = new ContentValues();
        values.put("destination_message_thread_id", messageThreadId);
        // Clearing the outbound thread id leaves each moved message pointing only at the message
        // thread.
        values.putNull("outbound_message_thread_id");
        String[] selectionArgs = {"" + outboundThreadId};
        account.getWriteHelper()
                .update(EvernoteContract.OutboundMessages.CONTENT_URI, values, "outbound_message_thread_id=?", selectionArgs);
    }

    /**
     * Raises the thread's max message id, leaving it alone if it is already higher.
     */
    public final void updateThreadMaxMessageId(@NonNull AppAccount account, long messageThreadId, long maxMessageId) {
        ContentValues values = new ContentValues();
        values.put("max_message_id", maxMessageId);
        // The extra condition keeps max_message_id from ever going down. With a stored 40, a call
        // with 35 matches no row, and a null stored value is always replaced.
        String[] selectionArgs = {"" + messageThreadId, "" + maxMessageId};
        Uri uri = EvernoteContract.MessageThreads.CONTENT_URI;
        account.getWriteHelper()
                .update(uri, values, "message_thread_id=? and (max_message_id is null or max_message_id<?)", selectionArgs);
    }

    public final void updateThreadToUseOriginalOutboundThread(@NonNull AppAccount account, long messageThreadId,
            long originalOutboundThreadId) {
        ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        String[] selectionArgs = {"" + messageThreadId};
        // Exactly one thread row is expected to change. Any other count is only logged, not
        // raised.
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
        // With a hint of -1 no outbound thread is assumed, so the single-contact thread lookup may
        // apply.
        return send(account, message, destination, -1L);
    }

    /**
     * DB write operation
     */
    static public long send(@NonNull final AppAccount account, final com.evernote.edam.messagestore.Message message, final Destination destination, final long outboundMessageThreadIdHint) {
        // This stays null unless an existing private outbound thread is found or a new one is
        // inserted. The participant rows below are written under this URI.
        Uri outboundMessageThreadUri = null;
        try
        {
            final ContentValues messageSplice = new ContentValues();
            long outboundMessageThreadId = outboundMessageThreadIdHint;
            long messageThreadId = checkForThreadForOutboundThread(account, outboundMessageThreadId);
            int participantCount = 0;
            // The lookup of an existing private thread and the insert of a new outbound thread
            // happen under one lock. Two concurrent sends to the same contact then reuse one
            // outbound thread instead of each creating its own.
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
                    writeDestination.setMessageThreadId(messageThreadId);
                    final List<MessageThreadParticipant> participants = account.messages().getOutboundThreadParticipants(messageThreadId);
                    if ((participants != null) && (participants.size() > 0)) {
                        participantCount = participants.size();
                    }
                    // Once a real message thread exists the message targets it directly, so no
                    // outbound thread id may be written for it.
                    outboundMessageThreadId = -1;
                }

                if ((writeDestination == null) || !writeDestination.isSetMessageThreadId()) {
                    // Create an outbound thread
                    if (outboundMessageThreadId == -1) {
                        final ContentValues outboundMessageThreadValues = new ContentValues();
                        // An outbound thread counts as a group thread only when there are more
                        // than one recipients.
                        outboundMessageThreadValues.put("group_thread", (writeDestination != null) && writeDestination.isSetRecipients() && (writeDestination.getRecipients().size() > 1));
                        outboundMessageThreadUri = account.getWriteHelper().insert(EvernoteContract.OutboundMessageThreads.CONTENT_URI, outboundMessageThreadValues);
                        // The id is taken from the second path segment of the inserted row's URI.
                        // For a URI whose segments are a table name followed by 17, the id is 17.
                        outboundMessageThreadId = Long.parseLong((outboundMessageThreadUri.getPathSegments().get(1)));
                    }
                    messageSplice.put("outbound_message_thread_id", outboundMessageThreadId);
                } else {
                    LOGGER.debug("queuing send to " + writeDestination.getMessageThreadId());
                    messageSplice.put("destination_message_thread_id", writeDestination.getMessageThreadId());
                    if(message.isReshareMessage()) {
                        messageSplice.put("reshare_message", 1);
                    }
                    // This count replaces any value taken from the outbound participants above.
                    participantCount = account.messages().getThreadParticipants(Evernote.getEvernoteApplicationContext(), writeDestination.getMessageThreadId()).size();
                }

                // A sent time carried by the message wins, otherwise the queue time is used. Zero
                // attempts and a zero last-attempt time mark the message as never tried.
                messageSplice.put("sent_at", message.isSetSentAt() ? message.getSentAt() : System.currentTimeMillis());
                if (message.isSetBody()) {
                    messageSplice.put("message_body", message.getBody());
                }
                messageSplice.put("send_attempt_count", 0);
                messageSplice.put("last_send_attempt", 0);
                final Uri outboundMessageUri = account.getWriteHelper().insert(EvernoteContract.OutboundMessages.CONTENT_URI, messageSplice);

                boolean newThread = false;

                if ((writeDestination != null) && !writeDestination.isSetMessageThreadId()) {
                    if (writeDestination.isSetRecipients() && (writeDestination.getRecipients().size() != 0)) {
                        if (outboundMessageThreadUri == null) {
                            LOGGER.error("No dest thread id and no outboundMessageThreadUri");
                            // This return also comes after the outbound message row was inserted.
                            return -1;
                        }
                        participantCount = writeDestination.getRecipients().size();
                        // Inside this block messageThreadId is always -1, because any other value
                        // gave writeDestination a thread id above, so newThread is always true
                        // here.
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
                        // By this point the outbound message row, and possibly a new outbound
                        // thread, are already inserted. The catch below turns this exception into
                        // a -1 return.
                        throw new IllegalArgumentException("You can't have no destination message thread id and no recipients");
                    }
                }

                if (message.isSetAttachments()) {
                    final Uri attachmentsUri = outboundMessageUri.buildUpon().appendPath("attachments").build();
                    int sequenceNumber = 0;
                    for (final MessageAttachment attachment : message.getAttachments()) {
                        messageSplice.clear();
                        messageSplice.put("guid", attachment.getGuid());
                        // Attachments are numbered from 0 in list order, which keeps their order
                        // in the stored rows.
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
                            // -1 means no privilege, so the column is left out entirely rather
                            // than stored as -1.
                            if (privilege != -1) {
                                messageSplice.put("privilege", privilege);
                            }
                        }
                        messageSplice.put("user_id", attachment.getUserId());
                        account.getWriteHelper().insert(attachmentsUri, messageSplice);
                    }
                }

                MessagingGAHelper.trackSendMessage(account, message, newThread, participantCount);
                final Intent intent = new Intent("com.obnevio.everconnection.action.MESSAGE_SEND_STARTED");
                intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", message.isSetAttachments());
                Global.accountManager().putAccount(intent, account);
                ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);

                // The sync starts only after the message, its participants and its attachments are
                // all written.
                startSync(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
                // The return value is the new outbound message row id, parsed in decimal from the
                // second segment of its URI.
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
        startSync(account, action, null);
    }

    /**
     * DB write operation
     */
    static public void startSync(AppAccount account, final String action, final SyncState state) {
        LOGGER.debug("Starting MessageSyncService action: "+ action);
        Intent intent = new Intent();
        intent.setAction(action);
        Global.accountManager().putAccount(intent, account);
        // Without a sync state the intent carries no server max message event id extra.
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
        // The thread-state broadcast goes out only when queueMessageThreadUpdate returns true.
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
        queueMessageThreadUpdate(account, "updateDeleteStatus", "local_max_deleted_message_id", "max_deleted_message_id", messageThreadId, maxDeletedMessageId, updatePreference);
    }

    public static void updateOutboundMessageFailedState(@NonNull
            AppAccount account, long outboundMessageId, int sendAttemptCount,
            @NonNull OutboundMessageFailType failType, boolean success) {

        ContentValues messageSplice = new ContentValues();
        // sent_at is stamped only on success, while the attempt count and last attempt time are
        // written on every call.
        if (success) {
            messageSplice.put("sent_at", System.currentTimeMillis());
        }
        messageSplice.put("send_attempt_count", sendAttemptCount);
        messageSplice.put("last_send_attempt", System.currentTimeMillis());
        messageSplice.put("fail_type", failType.getValue());
        // Long.toString with a radix outside 2 to 36 falls back to decimal, so the appended path
        // segment is the plain decimal row id. Exactly one row is expected to match that id.
        int update = account.getWriteHelper()
                .update(Uri
                                .withAppendedPath(EvernoteContract.OutboundMessages.CONTENT_URI,
                                        Long.toString(outboundMessageId, 0)), messageSplice,
                        null, null);
        // Exactly one row is expected. A different count is logged and otherwise ignored.
        if (update != 1) {
            LOGGER.error("updateOutboundMessageFailedState updated unexpected number of rows: " + update);
        }
    }
}
