/*
 * Suggests recipients from people the account has already messaged, read from the local
 * identities, message_thread_participants and messages tables. fetchSuggestionsFor uses QUERY when
 * there is search text and ALL_QUERY when there is none, runs it on a background thread, and turns
 * each row into a RecipientItem. Both queries leave out the account's own user id, group rows by
 * identity and sort by message send time, newest first. Results reach the SuggestionCallback with
 * the query text, where a null query becomes an empty string.
 */
package com.evernote.messaging.recipient.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.List;

public class IdentityProvider implements RecipientProvider
{
    public static final Logger LOGGER = Logger.getLogger("IdentityProvider");

    /**
     * Qualified column names; their order in the SELECT lists fixes the cursor indices 0 to 9 that
     * doInBackground reads.
     */
    public static final String IDENTITY_ID = "identities.identity_id";
    public static final String IDENTITY_NAME = "identities.name";
    public static final String IDENTITY_PHOTO = "identities.photo_url";
    public static final String IDENTITY_CONTACT_TYPE = "identities.contact_type";
    public static final String IDENTITY_CONTACT_ID = "identities.contact_id";
    public static final String IDENTITY_USER_ID = "identities.user_id";
    public static final String PARTICIPANT_ID = "message_thread_participants.participant_id";
    public static final String PARTICIPANT_THREAD = "message_thread_participants.message_thread_id";
    public static final String MESSAGES_THREAD = "messages.message_thread_id";
    public static final String MESSAGES_SENT_AT = "messages.sent_at";

    /**
     * Joins each participant to its thread's messages and to its identity, then matches the search
     * text against the name or the contact id with LIKE. The third placeholder is the account's
     * user id: an identity with no user id is kept, and one equal to the account's is dropped.
     */
    public static final String QUERY =
        "SELECT " +
            IDENTITY_ID + ", " +
            IDENTITY_NAME + ", " +
            IDENTITY_PHOTO + ", " +
            IDENTITY_CONTACT_TYPE + ", " +
            IDENTITY_CONTACT_ID + ", " +
            IDENTITY_USER_ID + ", " +
            PARTICIPANT_ID + ", " +
            PARTICIPANT_THREAD + ", " +
            MESSAGES_THREAD + ", " +
            MESSAGES_SENT_AT +
        " FROM identities, message_thread_participants, messages" +
        " WHERE " +
            "message_thread_participants.message_thread_id = messages.message_thread_id AND " +
            "message_thread_participants.participant_id = identities.identity_id AND " +
            "((" + IDENTITY_NAME + " LIKE ?) OR (" + IDENTITY_CONTACT_ID + " LIKE ?)) AND " +
            "((" + IDENTITY_USER_ID + " IS NULL) OR (" + IDENTITY_USER_ID + " != ?))" +
        " GROUP BY " + IDENTITY_ID +
        " ORDER BY " + MESSAGES_SENT_AT + " DESC";

    /**
     * Same join, grouping and ordering as QUERY without the text match, so only the user id
     * placeholder remains.
     */
    public static final String ALL_QUERY =
        "SELECT " +
            IDENTITY_ID + ", " +
            IDENTITY_NAME + ", " +
            IDENTITY_PHOTO + ", " +
            IDENTITY_CONTACT_TYPE + ", " +
            IDENTITY_CONTACT_ID + ", " +
            IDENTITY_USER_ID + ", " +
            PARTICIPANT_ID + ", " +
            PARTICIPANT_THREAD + ", " +
            MESSAGES_THREAD + ", " +
            MESSAGES_SENT_AT +
        " FROM identities, message_thread_participants, messages" +
        " WHERE " +
            "message_thread_participants.message_thread_id = messages.message_thread_id AND " +
            "message_thread_participants.participant_id = identities.identity_id AND " +
            "((" + IDENTITY_USER_ID + " IS NULL) OR (" + IDENTITY_USER_ID + " != ?))" +
        " GROUP BY " + IDENTITY_ID +
        " ORDER BY " + MESSAGES_SENT_AT + " DESC";

    @Override
    public void fetchSuggestionsFor(final Context context, final AppAccount account, String query, final SuggestionCallback callback) {

        final String fQuery = (query == null ? "" : query);
        // The search text is wrapped in % on both sides so it matches anywhere; for example "ann"
        // becomes "%ann%" for both the name test and the contact id test. The last slot is filled
        // later with the user id.
        final String[] querySelectionArgs = new String[] { "%" + fQuery + "%", "%" + fQuery + "%", null };

        new GenericAsyncTask<List<RecipientItem>>(new IGenericAsyncTaskCallback<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> doInBackground() throws Exception {
                final List<RecipientItem> identities = new ArrayList<RecipientItem>();
                Cursor cursor = null;
                long time = System.currentTimeMillis();
                try {
                    // Fills the user id placeholder on the background thread just before the query
                    // runs.
                    querySelectionArgs[2] = String.valueOf(account.getUserId());
                    // An empty or null query takes ALL_QUERY with a new one-element argument
                    // array, and querySelectionArgs goes unused.
                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(TextUtils.isEmpty(fQuery) ? ALL_QUERY : QUERY, TextUtils.isEmpty(fQuery) ? new String[] { String.valueOf(account.getUserId()) } : querySelectionArgs);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // Only columns 1 to 5 are read; the stored contact type integer is
                                // mapped back through ContactType.findByValue.
                                String name = cursor.getString(1);
                                final String photoUrl = cursor.getString(2);
                                final ContactType contactType = ContactType.findByValue(cursor.getInt(3));
                                final String contactId = cursor.getString(4);
                                final String userIdStr = cursor.getString(5);
                                // Rows without a contact id are skipped; a missing name falls back
                                // to the contact id, so every item has a label.
                                if (contactId != null) {
                                    if (name == null) {
                                        name = contactId;
                                    }
                                    final RecipientItem identity = new RecipientItem(IdentityProvider.this, name, contactId, contactType);
                                    identity.mPhotoUrl = photoUrl == null ? account.identityUtil().getDefaultAvatarUri() : photoUrl;
                                    // Integer.parseInt throws on a non-numeric user id, which ends
                                    // the scan.
                                    if (userIdStr != null) {
                                        identity.mUserId = Integer.parseInt(userIdStr);
                                    }
                                    identities.add(identity);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
                finally {
                    // The cursor is closed and the elapsed time logged even when the query or a
                    // row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                    LOGGER.debug("Time to query IdentityProvider=" + (System.currentTimeMillis() - time));
                }
                return identities;
            }

            @Override
            public void result(Exception e, List<RecipientItem> items) {
                // An exception is only logged; the callback is called only when items is non-null.
                if (e != null) {
                    LOGGER.error("error retrieving Identity contacts", e);
                }
                if (items != null) {
                    callback.onSuggestionsRetrieved(IdentityProvider.this, fQuery, items);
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
        return RecipientProviderType.Identities.name();
    }

    @Override
    public boolean forceShowItem(RecipientItem recipientItem) {
        return false;
    }
}
