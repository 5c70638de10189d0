/*
 * Loads one message thread's participants and attachments in the background and hands them to a
 * callback on the UI thread. doInBackground fills four field lists: participants are split into
 * business users and external people, and attachments into notebooks and notes. It then wraps
 * those same list objects in a MessageThreadInfoResult. onPostExecute passes that result to the
 * callback, and onCancelled reports cancellation instead. The lists are created once per task and
 * only appended to, so each task instance is run once; AsyncTask itself rejects a second execute.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadInfoAsyncTask extends AsyncTask<Void, Void, MessageThreadInfoResult> {
    public static final Logger LOGGER = Logger.getLogger(MessageThreadInfoAsyncTask.class);

    public final AppAccount mAccount;
    public long mThreadId;
    public boolean mIsOutbound;
    public Context mContext;
    public IAsyncTaskResult<MessageThreadInfoResult> mCallback;

    /**
     * Filled in doInBackground and passed to the result by reference, so the result and this task
     * share these list objects.
     */
    public List<MessageContact> mExternalPeople = new ArrayList<>();
    public List<MessageContact> mBusinessUsers = new ArrayList<>();
    public List<MessageThreadInfoListAdapter.AttachmentItem> mNotes = new ArrayList<>();
    public List<MessageThreadInfoListAdapter.AttachmentItem> mNotebooks = new ArrayList<>();

    public MessageThreadInfoAsyncTask(Context context, AppAccount account,
                                      long threadId, boolean isOutbound, IAsyncTaskResult<MessageThreadInfoResult> callback) {
        mContext = context;
        mAccount = account;
        mThreadId = threadId;
        mIsOutbound = isOutbound;
        mCallback = callback;
    }

    /**
     * Builds notebook items first, then note items. Either list from the messages helper may be
     * null, and then that group stays empty.
     */
    private void populateAttachments() {
        final List<MessageThreadNotebook> threadNotebooks = mAccount.messages().getThreadNotebooks(mThreadId);
        if (threadNotebooks != null) {
            for (MessageThreadNotebook item : threadNotebooks) {
                final MessageThreadInfoListAdapter.AttachmentItem attachment =
                        new MessageThreadInfoListAdapter.AttachmentItem(mAccount, item);
                // The guid and URL fields are copied here because neither AttachmentItem
                // constructor sets them.
                attachment.guid = item.getGuid();
                attachment.noteStoreUrl = item.getNoteStoreUrl();
                attachment.webPrefixUrl = item.getWebPrefixUrl();
                mNotebooks.add(attachment);
            }
        }

        final List<MessageThreadNote> threadNotes = mAccount.messages().getThreadNotes(mThreadId, true);

        if (threadNotes != null) {
            for (MessageThreadNote item : threadNotes) {
                final MessageThreadInfoListAdapter.AttachmentItem attachment =
                        new MessageThreadInfoListAdapter.AttachmentItem(item);
                attachment.guid = item.getGuid();
                attachment.noteStoreUrl = item.getNoteStoreUrl();
                attachment.webPrefixUrl = item.getWebPrefixUrl();
                mNotes.add(attachment);
            }
        }
    }

    /**
     * A participant counts as a business user only when the signed-in account is a business
     * account and the participant shares its business. For example, on a non-business account a
     * participant with sameBusiness true still goes to external people.
     */
    private void populateParticipants() {
        List<MessageThreadParticipant> participants = mAccount.messages().getThreadParticipants(mContext, mThreadId);
        if (participants != null) {
            final boolean isBusinessUser = mAccount.info().isUserBusiness();
            for (MessageThreadParticipant item : participants) {
                if (isBusinessUser && item.sameBusiness) {
                    mBusinessUsers.add(item.toMessageContact());
                } else {
                    mExternalPeople.add(item.toMessageContact());
                }
            }

            // The blocked cache is initialised before both filters run, and all three calls happen
            // only when the participant list was non-null.
            mAccount.identityUtil().initBlockedCache();
            mAccount.identityUtil().filterUnknownContacts(mBusinessUsers, true, true, IdentityUtil.NameType.FULL);
            mAccount.identityUtil().filterUnknownContacts(mExternalPeople, true, true, IdentityUtil.NameType.FULL);
        }
    }

    @Override
    public void onCancelled() {
        LOGGER.debug("onCancelled - called");
        super.onCancelled();
        // With no callback, cancellation is only logged.
        if (mCallback != null) {
            mCallback.cancelled();
        }
    }

    @Override
    public MessageThreadInfoResult doInBackground(Void... voids) {
        // Participants are loaded before attachments, and all four lists are complete before the
        // result is built.
        populateParticipants();
        populateAttachments();

        return new MessageThreadInfoResult(mThreadId, mIsOutbound, mBusinessUsers, mExternalPeople, mNotebooks, mNotes);
    }

    @Override
    public void onPostExecute(MessageThreadInfoResult result) {
        super.onPostExecute(result);
        if (mCallback != null) {
            // The first callback argument is always null here; only the result is passed.
            mCallback.result(null, result);
        }
    }

}
