package com.evernote.client;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.CreateMessageThreadResult;
import com.evernote.edam.messagestore.CreateMessageThreadSpec;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.notestore.NotebookShareTemplate;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.SharedNote;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.ui.notebook.NotebookShareUtil;
import com.evernote.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Job service that sends outbound messages through MessageStore and keeps the local message-thread
 * tables and attachment shares in step with the server.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    /**
     * Inserts one local thread row that links the server thread id to the outbound thread id it
     * came from.
     */
    public final void addThread(@NonNull AppAccount account, long messageThreadId, long originalOutboundThreadId, boolean isGroup) {
        ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        values.put("message_thread_id", messageThreadId);
        values.put("group_thread", isGroup);
        account.getWriteHelper().insert(EvernoteContract.MessageThreads.CONTENT_URI, values);
    }

    public final com.evernote.edam.messagestore.Message createOrSendToThread(@NonNull AppAccount account, EvernoteSession session, MessageStore.Client client, com.evernote.edam.messagestore.Message message, Destination destination)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException, EDAMInvalidContactsException {
        // A destination must carry a thread id or recipients, and a recipient list that is set may
        // not be empty. The message itself is not checked here.
        if (session == null || client == null || destination == null || !(destination.isSetMessageThreadId() || destination.isSetRecipients()) || !(!destination.isSetRecipients() || destination.getRecipients().size() >= 1)) {
            throw new IllegalArgumentException("invalid parameters : session = " + session + ", client = " + client + ", destination = " + destination);
        }

        // Notebook attachments may get new shares from this send, so their cached notebook data is
        // dropped first.
        if (message.isSetAttachments()) {
            for (MessageAttachment ma : message.getAttachments()) {
                if (ma.getType() == MessageAttachmentType.NOTEBOOK) {
                    account.notebooks().invalidateNotebookCache(ma.getGuid());
                }
            }
        }

        // A thread id wins over recipients when both are set, and the message goes into that
        // existing thread.
        if (destination.isSetMessageThreadId()) {
            message.setMessageThreadId(destination.getMessageThreadId());
            return client.sendMessageToThread(session.getAuthenticationToken(), message);

        } else {
            CreateMessageThreadSpec spec = new CreateMessageThreadSpec();
            spec.setMessage(message);
            spec.setParticipants(destination.getRecipients());
            // The thread is a group only with more than one participant: one recipient gives
            // false, three give true.
            spec.setGroupThread(destination.getRecipients().size() <= 1 ? false : true);
            CreateMessageThreadResult result = client.createMessageThread(session.getAuthenticationToken(), spec);
            // The create call returns only ids, so the rest of the message is filled in locally.
            // sentAt uses the device clock, not a server time.
            message.setMessageThreadId(result.getMessageThreadId());
            message.setId(result.getMessageId());
            message.setReshareMessage(false);
            message.setSenderId(account.getUserId());
            message.setSentAt(System.currentTimeMillis());
            return message;
        }
    }

    /**
     * Returns false, not an exception, when the change lacks either id or the query yields no
     * cursor.
     */
    public final boolean doesMessageThreadChangeExist(@NonNull AppAccount account, MessageThreadChange mtc) {
        if (!mtc.isSetId() || !mtc.isSetMessageThreadId()) {
            LOGGER.error("Received MessageThreadChange with no ID or thread id...");
            return false;
        }
        Cursor c = null;
        try {

            // Builds the path threads/<threadId>/messagethreadchanges/<changeId>, so a match needs
            // both ids.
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
     * Any row for the thread id counts as existing. A different stored outbound id is only logged,
     * and a null stored id counts as a match.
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
     * Adds the stored attachments of an outbound message to the message and applies any pending
     * share privilege. Network and system errors are rethrown so the send can be retried, and
     * message may then already hold the attachments added so far.
     */
    public final void fillOutboundMessageAttachments(@NonNull AppAccount account, com.evernote.edam.messagestore.Message message, long outboundMessageId, Destination destination) throws Exception {
        Cursor attachments = null;
        try {

            Uri attachmentsUri = EvernoteContract.OutboundMessages.CONTENT_URI
                    .buildUpon()
                    .appendPath(Long.toString(outboundMessageId))
                    .appendPath("attachments").build();

            // The reads below use these positions: 5 is privilege, 6 is the row id and 7 is
            // user_id. Reordering this array breaks them.
            String[] attachmentsProjection = {"guid", "shard_id", "type", "title", "snippet", "privilege", "id", "user_id"};
            attachments = account.getQueryHelper().query(attachmentsUri, attachmentsProjection, null, null, null);

            if (attachments == null) {
                LOGGER.error("Cannot get attachments cursor");
                return;
            }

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
                // A non-null privilege marks a share that has not been done yet. Clearing it once
                // handled keeps a retry from sharing again.
                if (!attachments.isNull(5)) {
                    // Set once the pending privilege has been handled and should be cleared in the db
                    boolean hasAttachmentPermissionsBeenStripped = false;
                    try {
                        Set<Contact> recipients;
                        // With no recipients on the destination, the contacts of the target thread
                        // are used instead.
                        if (destination.getRecipients() != null && !destination.getRecipients().isEmpty()) {
                            recipients = new HashSet<>(destination.getRecipients());
                        } else {
                            recipients = getContactsFromThreadId(account, destination.getMessageThreadId());
                        }
                        // With no recipients nothing is shared, but the privilege is still cleared
                        // and the attachment is kept.
                        if (recipients == null) {
                            hasAttachmentPermissionsBeenStripped = true;
                            LOGGER.error("Couldn't share attachment, recipients were null");
                        } else {
                            if (attachment.getType() == MessageAttachmentType.NOTE) {

                                // When the first attempt fails, it runs once more with the guid
                                // from EvernoteService.getUpdatedGuid, if that differs from the
                                // current one.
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
                                    LOGGER.warn("Removing attachment because of error");
                                    // Only a note that could not be processed is left out of the
                                    // message. Its privilege is still cleared below, so it is not
                                    // tried again.
                                    hasAttachmentBeenStripped = true;
                                    SystemUtils.reportException(new Exception("Had to strip attachment"));
                                }
                                hasAttachmentPermissionsBeenStripped = true;
                            } else if (attachment.getType() == MessageAttachmentType.NOTEBOOK) {
                                String remoteGuid = account.notebooks().getRemoteNotebookGuid(attachment.getGuid());
                                boolean isNotebookRemote = !TextUtils.isEmpty(remoteGuid);
                                // The share helper takes the remote guid for a remote notebook,
                                // while the template keeps the local guid.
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
                                    SyncService.startSync(
                                            this,
                                            new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                                            "auto sync after share invite," + getClass().getName());
                                } finally {
                                    // Runs even when sharing throws, so the helper's sync
                                    // connection is closed on every path.
                                    shareUtil.closeSyncConnection();
                                }
                                hasAttachmentPermissionsBeenStripped = true;
                            }
                        }
                    } catch (EDAMUserException edae) {
                        LOGGER.error("Error setting share permissions on attachment code=" + edae.getErrorCode()
                                + " param=" + edae.getParameter() + ".  Will not try again.", edae);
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
                        LOGGER.error("Error setting share permissions on attachment, will try again", e);
                        throw e;
                    } catch (EDAMSystemException se) {
                        LOGGER.error("Error setting share permissions on attachment EDAMSystemException ErrorCode: " + se.getErrorCode() + "  message: " + se.getMessage(), se);
                        throw se;
                    } catch (Exception ex) {
                        LOGGER.error("Error setting share permissions on attachment, will try again", ex);
                        throw ex;
                    }

                    // Runs only when no exception escaped, so a failed share keeps its pending
                    // privilege.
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

                // User errors and missing recipients still leave the attachment in the message,
                // just without the new share.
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
}
