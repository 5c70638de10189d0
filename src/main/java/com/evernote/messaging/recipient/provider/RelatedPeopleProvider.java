/*
 * Builds recipient suggestions on a background thread from two sources for a query: contacts drawn
 * from notebook shares, and the owner of a locally linked notebook that matches the query. Share
 * contacts are filtered so that nameless entries and the signed-in user are dropped. Only
 * Evernote-type contacts keep their photo URL. The linked-notebook owner is appended last, with
 * its photo looked up through the user profile client. The finished list goes to the suggestion
 * callback only when it is non-null.
 */
package com.evernote.messaging.recipient.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.UserProfileClient;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatedPeopleProvider implements RecipientProvider {

    public static final Logger LOGGER = Logger.getLogger("RelatedPeopleProvider");

    @Override
    public String getName() {
        return RecipientProviderType.RelatedPeople.name();
    }

    @Override
    public void fetchSuggestionsFor(final Context context, final AppAccount account, final String query, final SuggestionCallback cb) {
        new GenericAsyncTask<List<RecipientItem>>(new IGenericAsyncTaskCallback<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> doInBackground() throws Exception {
                final long startTime = System.currentTimeMillis();

                // An empty or null query returns null rather than an empty list, and result()
                // skips null, so no suggestions are reported for it.
                if (TextUtils.isEmpty(query)) {
                    return null;
                }

                List<Contact> contacts = account.notebooks().getNotebookShareContacts(query);
                // A null contact list still produces an empty, non-null result, so the callback
                // fires with no items rather than being skipped.
                if (contacts == null) {
                    LOGGER.warn("doInBackground - contacts is null; returning empty list");
                    return Collections.emptyList();
                }

                final ArrayList<RecipientItem> shareContactRecipients = new ArrayList<>(contacts.size());
                for (Contact contact : contacts) {
                    // The nested checks drop nameless contacts, then the signed-in user matched by
                    // id, then the signed-in user matched by email against the contact name. The
                    // numeric account id is compared as a string, so account id 42 skips a contact
                    // whose id is "42".
                    if (contact.getName() != null) {
                        if (!String.valueOf(account.getUserId()).equals(contact.getId())) {
                            if (account.info().getUserEmail() == null ||
                                    !account.info().getUserEmail().equals(contact.getName())) {
                                RecipientItem recipientItem =
                                        new RecipientItem(RelatedPeopleProvider.this, contact.getName(), contact.getId(),
                                                contact.getType());
                                // Only Evernote contacts get a photo URL here; other types leave
                                // mPhotoUrl at whatever RecipientItem starts with.
                                if (contact.getType() == ContactType.EVERNOTE) {
                                    recipientItem.mPhotoUrl = contact.getPhotoUrl();
                                }
                                shareContactRecipients.add(recipientItem);
                            }
                        }
                    }
                }

                // The linked-notebook owner is added after the share contacts, so it appears at
                // the end of the list.
                LinkedNotebookLinkInfo linkInfo = account.notebooks().getLocalLinkedNotebookLinkInfo(query);
                if (linkInfo != null) {
                    final String userId = String.valueOf(linkInfo.ownerUserId);
                    final String username = linkInfo.linkedNotebook.getUsername();
                    final RecipientItem recipientItem =
                            new RecipientItem(RelatedPeopleProvider.this, username, userId, ContactType.EVERNOTE);

                    // The numeric owner id is stored alongside the string id and is the key used
                    // for the photo lookup on the next line.
                    recipientItem.mUserId = linkInfo.ownerUserId;
                    recipientItem.mPhotoUrl = UserProfileClient.getInstance().getPhotoUrl(account, recipientItem.mUserId);
                    shareContactRecipients.add(recipientItem);
                }

                final long endTime = System.currentTimeMillis();
                LOGGER.debug("Time to query RelatedPeopleProvider=" + (endTime - startTime));

                return shareContactRecipients;
            }

            @Override
            public void result(Exception e, List<RecipientItem> result) {
                // Only a non-null list reaches the callback; the exception argument is not
                // examined here.
                if (result != null) {
                    cb.onSuggestionsRetrieved(RelatedPeopleProvider.this, query, result);
                }
            }

            @Override
            public void cancelled() {
                // do nothing
            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean handleItemClick(RecipientItem item, RecipientField.ActivityInterface activity) {
        return false;
    }

    @Override
    public boolean forceShowItem(RecipientItem item) {
        return true;
    }
}
