/*
 * Suggests recipients by searching contacts on the server through a note store sync connection.
 * The background task gets a connection from the account's session, calls findContacts with the
 * query and closes the connection. It then turns each usable Contact into a RecipientItem and
 * hands the list to the SuggestionCallback.
 */
package com.evernote.messaging.recipient.provider;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.List;

public class NoteStoreProvider implements RecipientProvider
{
    public static final Logger LOGGER = Logger.getLogger("NoteStoreProvider");

    @Override
    public void fetchSuggestionsFor(final Context ctx, final AppAccount account, final String query, final SuggestionCallback callback) {

        new GenericAsyncTask<List<RecipientItem>>(new IGenericAsyncTaskCallback<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> doInBackground() throws Exception {
                List<RecipientItem> cs = null;
                long time = System.currentTimeMillis();
                final BaseSession session = EvernoteService.getSession(ctx, account.info());
                // The connection is closed in finally, so it is released even when findContacts
                // throws.
                final NoteStoreSyncConnection nsConnection = session.getSyncConnection();
                List<Contact> contacts = null;
                try {
                    contacts = session.findContacts(nsConnection, query);
                }
                finally {
                    nsConnection.close();
                }
                // A null result makes the task return null, and result then skips the callback.
                if (contacts == null) {
                    return null;
                }
                cs = new ArrayList<RecipientItem>(contacts.size());
                for (Contact contact : contacts) {
                    // Contacts lacking a name or an id are dropped, as are contacts of type
                    // EVERNOTE.
                    if (contact.getName() != null && contact.getId() != null && contact.getType() != ContactType.EVERNOTE) {
                        final RecipientItem ri = new RecipientItem(NoteStoreProvider.this, contact.getName(), contact.getId(), contact.getType());
                        // The server's photo URL is used as given, with no default avatar when it
                        // is null.
                        ri.mPhotoUrl = contact.getPhotoUrl();
                        cs.add(ri);
                    }
                }

                LOGGER.debug("Time to query NoteStoreProvider=" + (System.currentTimeMillis() - time));
                return cs;
            }

            @Override
            public void result(Exception e, List<RecipientItem> items) {
                // An exception is only logged; the callback is called only when items is non-null.
                if (e != null) {
                    LOGGER.error("error fetching NoteStore contacts", e);
                }
                if (items != null) {
                    callback.onSuggestionsRetrieved(NoteStoreProvider.this, query, items);
                }
            }

            @Override
            public void cancelled() {

            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean handleItemClick(RecipientItem recipientItem, RecipientField.ActivityInterface activity) {
        return false;
    }

    @Override
    public String getName() {
        return RecipientProviderType.NoteStore.name();
    }

    @Override
    public boolean forceShowItem(RecipientItem recipientItem) {
        return false;
    }
}
