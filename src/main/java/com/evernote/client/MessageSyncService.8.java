package com.evernote.client;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.type.Contact;
import com.evernote.messaging.IdentityUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Sends queued outbound messages, marks failed sends for retry and broadcasts the messages that
 * have been failing for too long.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    /**
     * Retry delays indexed by how many times a message had already failed before this attempt.
     */
    public static final long[] SEND_RETRY_DELAY_SECONDS;

    public static final long TIME_UNTIL_PENDING;

    /**
     * Smallest retry delay needed by any message that failed in this pass; a failure only ever
     * lowers it.
     */
    public long mScheduleSendRetrySeconds;

    public static class MessageSendFailedContactsException extends Exception {
        public MessageSendFailedContactsException(String message) {
            super(message);
        }
    }

    public static class OutboundMessageAttachment extends MessageAttachment {
        //the privilege to use for the attachment
        public int privilege = -1;

    }

    /**
     * An outboundThreadIdOrAll of -1 selects messages that have no outbound thread; any other
     * value selects that thread's messages. Messages that were sent are deleted from the queue,
     * and ones that failed get their attempt count raised.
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
        // Only rows with fail_type 0 are picked, so a message given any other fail type is never
        // retried. A message also drops out after 20 attempts.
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
            // Rows are ordered by id so a thread's first message creates the server thread before
            // the later messages reuse its id.
            cur = account.getQueryHelper().query(EvernoteContract.OutboundMessages.CONTENT_URI, new String[] { "id",
                    "destination_message_thread_id", "sent_at",
                    "message_body", "send_attempt_count",
                    "fail_type", "reshare_message"
            }, selection, selectionArgs, "id");

            // last destination thread id, reused for messages saved without one
            long destinationThreadId = -1;
            OutboundMessageFailType failType = OutboundMessageFailType.NONE;
            // Returning here still runs the outer finally, but failedMessages is empty, so no
            // broadcast is sent.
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
                    // Reuses the thread id from an earlier row, or one created by an earlier row
                    // in this pass.
                    if (destinationThreadId != -1L) {
                        d.setMessageThreadId(destinationThreadId);
                    } else {
                        fillOutboundMessageDestinationContacts(account, d, outboundThreadIdOrAll);
                    }
                }

                m.setBody(cur.getString(3));
                int failCount = cur.getInt(4);
                // failType is shared across rows, so it is reset for every message.
                failType = OutboundMessageFailType.NONE;
                Context applicationContext = getApplicationContext();
                boolean sent = false;
                try {
                    // The ids are recorded before the send, so they are collected even when the
                    // send fails.
                    if (destinationThreadId != -1L) {
                        messagesSentTo.threadIds.add(destinationThreadId);
                    }
                    if (outboundThreadIdOrAll != -1L) {
                        messagesSentTo.outboundThreadIds.add(outboundThreadIdOrAll);
                    }
                    fillOutboundMessageAttachments(account, m, messageId, d);


                    // Test switch that sends every message down the permanent-failure path.
                    if (Global.features().isUserInternalBuild() && Pref.Test.FAIL_ALL_MESSAGES.getValue()) {
                        throw new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
                    }
                    if (d.isSetRecipients()) {
                        boolean hasOtherRecipient = false;
                        // The ListIterator lets the current user be removed from the list while
                        // iterating without a ConcurrentModificationException.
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
                        // A thread that holds only the current user, or more than 49 recipients,
                        // is rejected. The exception thrown below is caught by the
                        // EDAMUserException handler of this same try.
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
                    // Reshare only applies when the destination thread is known; otherwise the
                    // message is sent with its body.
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

                    // First message of a new outbound thread: the server's thread id is kept, so
                    // the later rows in this loop send into it. The thread counts as a group when
                    // it has more than one recipient.
                    if (outboundThreadIdOrAll != -1L && destinationThreadId == -1L) {
                        destinationThreadId = message.getMessageThreadId();

                        saveNewThreadForOutboundThread(account,
                                destinationThreadId,
                                outboundThreadIdOrAll,
                                d.isSetRecipients() && d.getRecipients().size() > 1);
                    }

                    boolean hadNewAttachments = saveMessage(account, message).hadNewAttachments;
                    if (hadNewAttachments) {
                        messagesSentTo.hadAttachments = true;
                    }
                    sent = true;
                    // the value is read but not used
                    account.pref().AGGRESSIVE_MESSAGE_POLLING.getValue().booleanValue();
                    removeOutboundMessage(account, messageId);
                } catch (EDAMInvalidContactsException e) {
                    LOGGER.error("Error sending message to new thread because of invalid contacts: " + e.getParameter(), e);
                    try {
                        // Failure to mark the thread must not stop the message from being marked
                        // failed in finally.
                        markOutboundThreadAsFailed(account, outboundThreadIdOrAll, OutboundMessageThreadFailType.CONTACTS);
                    } catch (Exception ee) {
                        LOGGER.error("Error updating thread as failed", ee);
                    }
                    failType = OutboundMessageFailType.CONTACT;
                } catch (EDAMUserException e) {
                    String parameter = e.getParameter();
                    EDAMErrorCode errorCode = e.getErrorCode();

                    if (errorCode == EDAMErrorCode.BAD_DATA_FORMAT) {
                        LOGGER.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + parameter);
                        if ("destination.recipients".equalsIgnoreCase(parameter)) {
                            // With a thread id set, only the report is made; the outbound thread
                            // is marked failed only when the recipient list itself was rejected.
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

                    // An existing private thread leaves failType NONE, so the message stays
                    // selectable and is retried. Any other user error ends its retries.
                    if (errorCode == EDAMErrorCode.TOO_MANY && "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(parameter))
                        failType = OutboundMessageFailType.NONE;
                    else
                        failType = OutboundMessageFailType.UNKNOWN;
                } catch (EDAMSystemException e) {
                    // System and other errors keep failType NONE, so these messages are retried on
                    // the next pass.
                    EDAMErrorCode error = e.getErrorCode();
                    LOGGER.error("EDAMSystemException: " + (error == null ? null : error.name()));
                } catch (Exception e) {
                    LOGGER.error("Error sending message: ", e);
                } finally {
                    // a message that was not sent is marked as failed and scheduled for a retry
                    if (!sent) {
                        // The stored count is one higher than the count read. Once it reaches 20,
                        // the query no longer selects the message.
                        updateOutboundMessageFailedState(account, messageId, failCount + 1, failType);
                        // Example: with failCount 2, entry [2] is used, but only if it is shorter
                        // than the delay already chosen. Counts past the end of the table leave
                        // the delay unchanged.
                        if (failCount < SEND_RETRY_DELAY_SECONDS.length) {
                            if (SEND_RETRY_DELAY_SECONDS[failCount] < mScheduleSendRetrySeconds) {
                                mScheduleSendRetrySeconds = SEND_RETRY_DELAY_SECONDS[failCount];
                            }
                        }
                        // TIME_UNTIL_PENDING is compared against a difference in milliseconds.
                        if (System.currentTimeMillis() - m.getSentAt() >= TIME_UNTIL_PENDING || failCount >= 20) {
                            // -1 stands for "no thread" in the broadcast.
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

            // This runs in finally, so failures collected before an exception are still broadcast.
            // Both arrays share one index, so threadIds[i] belongs to messageIds[i].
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
                // The account goes into the intent so receivers can tell which account the
                // failures belong to.
                Global.accountManager().putAccount(intent, account);
                ContextKt.sendEvernoteBroadcast(this, intent);
            }
        }
    }

    /**
     * Carries a service intent as an extra and enqueues it with the service when the broadcast
     * arrives.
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
            // A broadcast without the wrapped intent is logged and dropped.
            if (serviceIntent == null) {
                MessageSyncService.LOGGER.error("Intent didn't contain the service intent");
                return;
            }
            MessageSyncService.enqueue(serviceIntent);
        }
    }

    public interface UpdateStatusCallback {
        long updateStatus(long updateTime, long identityId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;
    }

    public static class SyncChunkProcessResult {
        public boolean hadChanges = false;
        public boolean hadNewMessages = false;
        public boolean hadNewAttachments = false;
        public boolean hadNewIdentities = false;
    }

    public static class MessagesSentTo {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> outboundThreadIds = new HashSet<>();
        public boolean hadAttachments = false;

        /**
         * Instances are created only inside this class.
         */
        private MessagesSentTo() {}

        /**
         * hadAttachments alone does not count as activity.
         */
        public boolean any() {
            return threadIds.size() > 0 || outboundThreadIds.size() > 0;
        }
    }

    public enum UpdateSyncPreference {
        NONE,
        IMMEDIATE,
        DELAYED
    }
}
