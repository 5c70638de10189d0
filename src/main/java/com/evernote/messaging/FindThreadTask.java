/*
 * Looks up, on a background thread, the existing message thread and outbound thread for a fixed
 * set of recipients and stores both ids on the task. Callers read mResultThreadId and
 * mResultOutboundThreadId after it finishes. Both stay -1 until then, and the contacts in the
 * returned Result are not kept.
 */
package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;

import java.util.ArrayList;
import java.util.List;

public class FindThreadTask extends AsyncTask<Void, Void, Void> {

    public static final Logger LOGGER = Logger.getLogger(FindThreadTask.class);

    public static class Result {
        public long threadId;
        public long outboundThreadId;
        public List<MessageContact> contacts;

        public Result(long threadId, long outboundThreadId, List<MessageContact> contacts) {
            this.threadId = threadId;
            this.outboundThreadId = outboundThreadId;
            this.contacts = contacts;
        }
    }

    public final AppAccount mAccount;
    public final ArrayList<MessageContact> mLocalContacts;
    public long mResultOutboundThreadId = -1;
    public long mResultThreadId = -1;

    public FindThreadTask(AppAccount account, List<MessageContact> recipients) {
        this.mAccount = account;
        // Copies the recipients so later changes to the caller's list do not affect the background
        // lookup.
        mLocalContacts = new ArrayList<>(recipients);
    }

    @Override
    public Void doInBackground(Void... params) {
        final Result result = mAccount.messages().findThreadForRecipients(mLocalContacts);

        mResultOutboundThreadId = result.outboundThreadId;
        mResultThreadId = result.threadId;

        return null;
    }

}
