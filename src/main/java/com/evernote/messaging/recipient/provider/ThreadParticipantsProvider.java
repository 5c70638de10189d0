/*
 * Suggests recipients taken from the participants of message threads that match the query. The
 * background step finds the matching threads, collects their ids, and fetches every thread's
 * participants in a single call. It then flattens them into recipient items, skipping any
 * participant whose name equals the query and any name already added. Failures are logged at debug
 * level. Successful non-null results are handed to the suggestion callback.
 */
package com.evernote.messaging.recipient.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.MessageThread;
import com.evernote.messaging.MessageThreadParticipant;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThreadParticipantsProvider implements RecipientProvider {

    public static final Logger LOGGER = Logger.getLogger("ThreadParticipantsProvider");

    @Override
    public String getName() {
        return RecipientProviderType.ThreadParticipants.name();
    }

    @Override
    public void fetchSuggestionsFor(final Context context, final AppAccount account, final String query, final SuggestionCallback cb) {
        new GenericAsyncTask<List<RecipientItem>>(new IGenericAsyncTaskCallback<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> doInBackground() throws Exception {
                final long startTime = System.currentTimeMillis();

                // There is no empty-query check here; the query is passed to the thread lookup
                // unchanged.
                List<MessageThread> threads = account.messages().getMessageThreadsWithParticipants(query);
                if (threads == null) {
                    LOGGER.warn("fetchSuggestionsFor/doInBackground - threads is null; returning empty list");
                    return Collections.emptyList();
                }
                ArrayList<Long> threadIds = new ArrayList<>(threads.size());
                for (MessageThread thread : threads) {
                    threadIds.add(thread.threadId);
                }

                // The map is keyed by thread id, but only its values are used. HashMap iteration
                // order is unspecified, so the order of items follows hash order rather than the
                // order of the threads.
                final HashMap<Long, List<MessageThreadParticipant>> participantMap = account.messages()
                        .getAllThreadParticipants(threadIds);
                if (participantMap == null) {
                    LOGGER.warn("fetchSuggestionsFor/doInBackground - participantMap is null; returning empty list");
                    return Collections.emptyList();
                }

                final ArrayList<RecipientItem> threadParticipantItems = new ArrayList<>();

                for (List<MessageThreadParticipant> participants : participantMap.values()) {
                    for (MessageThreadParticipant participant : participants) {
                        // An empty name is replaced by the contact id on the participant object
                        // itself. The name is what the query comparison, duplicate check and
                        // RecipientItem all rely on.
                        if (TextUtils.isEmpty(participant.name)) {
                            // needs to have non-empty name
                            participant.name = participant.contactId;
                        }

                        // Both comparisons ignore case. With query "bob", a participant named
                        // "Bob" is skipped. If "Ann" and "ann" appear in two threads, only the
                        // first one met is kept. Each duplicate check scans the list built so far.
                        if (!participant.name.equalsIgnoreCase(query) && !containsName(threadParticipantItems, participant.name)) {
                            final RecipientItem item =
                                    new RecipientItem(ThreadParticipantsProvider.this, participant.name, participant.contactId,
                                            ContactType.findByValue(participant.contactType));
                            // The photo URL is copied for every contact type, including
                            // non-Evernote ones.
                            item.mPhotoUrl = participant.picUrl;
                            threadParticipantItems.add(item);
                        }
                    }
                }

                final long endTime = System.currentTimeMillis();
                LOGGER.debug("Time to query ThreadParticipantsProvider=" + (endTime - startTime));

                return threadParticipantItems;
            }

            @Override
            public void result(Exception e, List<RecipientItem> result) {
                // On an exception the error is logged at debug level and the callback is not
                // called.
                if (e != null) {
                    LOGGER.debug("ThreadParticipantsProvider errored:", e);
                } else if (result != null) {
                    cb.onSuggestionsRetrieved(ThreadParticipantsProvider.this, query, result);
                }
            }

            @Override
            public void cancelled() {
            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean handleItemClick(RecipientItem item, RecipientField.ActivityInterface activity) {
        return false;
    }

    @Override
    public boolean forceShowItem(RecipientItem item) {
        return false;
    }

    /**
     * Linear, case-insensitive scan over each item's mName; returns false for an empty list.
     */
    public boolean containsName(List<RecipientItem> list, String name) {
        for (RecipientItem item : list) {
            if (item.mName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
