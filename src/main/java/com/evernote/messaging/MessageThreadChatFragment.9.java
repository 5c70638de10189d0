package com.evernote.messaging;
import android.database.Cursor;
import android.os.AsyncTask;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadChatFragment extends EvernotePageFragment
implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {

    public boolean mSending;
    public SharedNotebookPrivilegeLevel mNotebookAttachPrivilege = getDefaultNotebookShareAccess();
    public SharedNotePrivilegeLevel mNoteAttachPrivilege = getDefaultNoteShareAccess();

    public Destination mDestination;

    public volatile IdentityUtil.NameSearchResult mNameSearchResult;
    public volatile MessagesAdapter mMessagesAdapter;
    /**
     * Both ids start at -2, which differs from the -1 that marks a new outbound thread.
     */
    public volatile long mThreadId = -2L;
    public volatile long mOutboundThreadId = -2L;
    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    public class FindThreadForRecipientsTaskImpl
            extends FindThreadTask {
        public Runnable mExecuteOnComplete;

        public FindThreadForRecipientsTaskImpl(List<MessageContact> selectedContacts, Runnable executeOnComplete) {
            super(MessageThreadChatFragment.this.getAccount(), selectedContacts);
            mExecuteOnComplete = executeOnComplete;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The fragment may have gone while the task ran, so no UI work is done then.
            if (MessageThreadChatFragment.this.isParentFragmentExited()) {
                return;
            }

            // The result is applied only if the contacts still match those the task searched with.
            // Otherwise the current contacts are re-added, not refreshed from a stale thread.
            if (mLocalContacts.equals(MessageThreadChatFragment.this.mContacts)) {
                FindThreadTask.LOGGER.debug("FindThreadTask requesting refreshMessages() : threadId = " + mResultThreadId + ", outboundThreadId = " + mResultOutboundThreadId);
                MessageThreadChatFragment.this.refreshMessages(false, mResultThreadId, mResultOutboundThreadId, true, true);
            } else {
                // The contacts changed while the task was running
                MessageThreadChatFragment.this.addNewThreadContacts();
                MessageThreadChatFragment.this.refreshUIElements();
            }

            // The callback runs after either branch, but never once the parent has exited.
            if (mExecuteOnComplete != null) {
                mExecuteOnComplete.run();
            }
        }
    }

    public class SendMessageTask
            extends AsyncTask<Boolean, Void, Long> {

        public MessageSender senderUI;
        public Message message;
        public long outboundThreadId;

        public SendMessageTask(Message message, MessageSender senderUI) {
            this.message = message;
            this.senderUI = senderUI;
            // This snapshot is taken when the task is built, so onPostExecute can tell whether the
            // lookup below found a different outbound thread.
            this.outboundThreadId = mOutboundThreadId;
        }

        @Override
        public void onCancelled() {
            if (isParentFragmentExited()) {
                return;
            }

            // A cancelled send clears the in-progress flag, unless the parent has exited.
            mSending = false;
        }

        @Override
        public Long doInBackground(Boolean... params) {

            // A missing or empty argument array means no attachment is added.
            final boolean shouldAttach = params != null && params.length > 0 && params[0];
            try {
                MessageSyncService.OutboundMessageAttachment attach = null;
                if (shouldAttach && mAttachType != null) {
                    attach = new MessageSyncService.OutboundMessageAttachment();
                    attach.setGuid(mAttachGuid);
                    attach.setType(mAttachType);
                    attach.setTitle(mAttachTitle);

                    // A privilege is set only when it matches the attachment type and is non-null.
                    // Otherwise attach.privilege is left unset.
                    if (attach.getType() == MessageAttachmentType.NOTE &&
                            mNoteAttachPrivilege != null) {
                        attach.privilege = mNoteAttachPrivilege.getValue();
                    } else if (attach.getType() == MessageAttachmentType.NOTEBOOK &&
                            mNotebookAttachPrivilege != null) {
                        attach.privilege = mNotebookAttachPrivilege.getValue();
                    }

                    if (mAttachType == MessageAttachmentType.NOTE) {
                        getAccount().messages().fillAttachmentInfoForNote(attach, mAttachGuid);
                    } else if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                        getAccount().messages().fillAttachmentInfoForNotebook(attach, mAttachGuid);
                    } else {
                        LOGGER.error("Don't know how to attach type: " + mAttachType);
                    }

                    if (attach.isSetUserId() && attach.isSetUserId()) {
                        message.addToAttachments(attach);
                    } else {
                        LOGGER.error("Couldn't attach to message because didn't find the shard id");
                    }
                }
                long nMsgId;
                // With no thread id but a known outbound thread (0 or more), the message goes into
                // that outbound thread. Every other case sends to mDestination.
                if (mThreadId < 0 && mOutboundThreadId >= 0) {
                    nMsgId = MessageSyncService.send(getAccount(), message, mOutboundThreadId);
                } else {
                    nMsgId = MessageSyncService.send(getAccount(), message, mDestination);
                }

                // An outbound id of -1 means this send created a new outbound thread. Its id is
                // read back from the stored outbound message row, keyed by the id that send
                // returned. The initial value -2 skips this lookup.
                if (mThreadId < 0 && mOutboundThreadId == -1) {
                    LOGGER.debug("We sent to a new outbound thread... let's get the outbound thread...");
                    Cursor c = null;
                    try {
                        c = getAccount().getQueryHelper().query(EvernoteContract.OutboundMessages.CONTENT_URI,
                                new String[]{"outbound_message_thread_id"}, "id=?", new String[]{Long.toString(nMsgId)}, null);
                        // An empty cursor leaves outboundThreadId at its snapshot value. The
                        // message still counts as sent.
                        if (c != null && c.moveToFirst()) {
                            outboundThreadId = c.getLong(0);
                            LOGGER.debug("... Found it :" + outboundThreadId);
                        } else {
                            LOGGER.error("Couldn't query the outbound thread id!");
                        }
                    } catch (Exception ex) {
                        LOGGER.error("Couldn't query the outbound thread id!", ex);
                    } finally {
                        // The cursor is closed in every case, including when the query throws.
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                return nMsgId;
            } catch (Exception e) {
                LOGGER.error("Failed sending message", e);
                senderUI.messageSendFailed(e);

                if (mMessagesAdapter == null) {
                    mNameSearchResult = getAccount().identityUtil().findNames(mContacts,
                            IdentityUtil.NameType.FULL, true);
                }
                // Null tells onPostExecute that sending failed.
                return null;
            }
        }

        @Override
        public void onPostExecute(Long outboundId) {
            if (isParentFragmentExited()) {
                return;
            }

            // A refresh happens only when the background lookup changed the outbound thread id. An
            // unchanged id, including a failed lookup, causes no refresh.
            if (outboundThreadId != mOutboundThreadId) {
                refreshMessages(false, mThreadId, outboundThreadId);
            }
            if (outboundId == null) {
                senderUI.messageSendFailed(null);
            } else {
                senderUI.messageSendComplete(outboundId, message);
            }
        }
    }

    public MessageAttachmentType mAttachType;
    public volatile String mAttachGuid;
    public String mAttachTitle;

    public volatile ArrayList<MessageContact> mContacts = new ArrayList<MessageContact>();
}
