/*
 * Finds, in the background, every existing thread whose participants are exactly the given
 * contacts, and hands the thread ids to a weakly held callback. The participant map comes from
 * setThreadToParticipantMap when the caller already has it. Otherwise doInBackground loads it from
 * the account's message store, so the setter must run before execute to avoid that load.
 */
package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchThreadParticipantsAsyncTask extends AsyncTask <Void, Void, List<Long>>{
    public static final Logger LOGGER = Logger.getLogger("MatchThreadParticipantsAsyncTask");

    public List<MessageContact> mContacts;
    public AppAccount mAccount;
    /**
     * Held weakly so the pending task does not keep the callback's owner alive; once the callback
     * is collected, the result is dropped.
     */
    public WeakReference<IAsyncTaskResult> mCallbackWr;
    public HashMap<Long, List<MessageThreadParticipant>> mThreadToParticipantsMap;

    public MatchThreadParticipantsAsyncTask(AppAccount account, List<MessageContact> contacts, IAsyncTaskResult callback) {
        mAccount = account;
        mContacts = contacts;
        mCallbackWr = new WeakReference<>(callback);
    }

    public void setThreadToParticipantMap(HashMap<Long, List<MessageThreadParticipant>> threadToParticipantsMap) {
        mThreadToParticipantsMap = threadToParticipantsMap;
    }

    @Override
    public List<Long> doInBackground(Void... voids) {
        // A load failure returns null, which onPostExecute passes to the callback in place of a
        // list.
        if (mThreadToParticipantsMap == null) {
            try {
                mThreadToParticipantsMap = mAccount.messages().getAllThreadParticipants();
            } catch (Exception e) {
                LOGGER.debug("Failed to getAllThreadParticipants", e);
                return null;
            }
        }
        List<Long> threadIds = new LinkedList<>();
        for (Map.Entry<Long, List<MessageThreadParticipant>> thread :mThreadToParticipantsMap.entrySet()) {
            // threads are considered the same if the have exactly the same participants
            if (thread.getValue().size() != mContacts.size()) {
                continue;
            }

            // create a set of strings from the mThreadParticipantsMap
            // this will then be used as a lookup to match against
            final Set<String> foundContacts = new HashSet<>();
            for (MessageThreadParticipant p : thread.getValue()) {
                // Each participant can be found by its type-and-id key and, when its user id is
                // non-zero, also by that id. So a thread participant with user id 42 is found by a
                // contact with userId 42 whatever its contact id.
                foundContacts.add(p.contactType + "_" + p.contactId);
                if ( p.userId != 0) {
                    foundContacts.add(String.valueOf(p.userId));
                }
            }

            // ensure there is a match for every participant in the provided MessageContact list
            boolean match = true;
            for (MessageContact contact : mContacts) {
                // Contacts without a user id match by type value and id; contacts with one match
                // only by user id.
                if ((contact.userId == 0) && (!foundContacts.contains(contact.contact.getType().getValue() + "_" + contact.contact.getId()))) {
                    match = false;
                    break;
                } else if ((contact.userId != 0) && (!foundContacts.contains(String.valueOf(contact.userId)))) {
                    match = false;
                    break;
                }
            }

            if (match) {
                // Ids are collected in the map's iteration order, which HashMap does not define.
                threadIds.add(thread.getKey());
            }

        }
        return threadIds;
    }

    @Override
    public void onPostExecute(final List<Long> threadIds) {
        if (mCallbackWr == null) {
            return;
        }

        final IAsyncTaskResult callback = mCallbackWr.get();

        if (callback == null) {
            return;
        }

        // Passes null as the first argument and the id list as the second.
        callback.result(null, threadIds);
    }
}
