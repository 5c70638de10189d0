/*
 * Reads cached user profiles from the content provider through the account's query helper.
 * fetchSuggestionsFor runs on a background thread and lists every profile except the signed-in
 * user's, optionally filtered by a substring of name or email and sorted by name.
 * fetchUserProfileFor wraps fetchUserProfileBlocking on a background thread and returns the first
 * matching row together with its same-business flag. Both paths turn cursor rows into items
 * through getRecipientItem. That method reads columns by the index constants, so those indices
 * must stay aligned with PROJECTION.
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
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.recipient.UserProfileCallback;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.EvernoteContract;

import java.util.ArrayList;
import java.util.List;

public class UserProfileProvider implements RecipientProvider {

    public static final Logger LOGGER = Logger.getLogger("UserProfileProvider");

    /**
     * The placeholders are bound in order: the name pattern, the email pattern, then the user id
     * to exclude.
     */
    public static final String SUGGESTION_SELECTION = "(name LIKE ? OR email LIKE ?) AND user_id!= ?";
    public static final String USER_PROFILE_SELECTION = "user_id== ?";

    /**
     * Column order here must match the index constants below; reordering either side makes
     * getString and getInt read the wrong column.
     */
    public static final String[] PROJECTION = {
            "user_id",
            "name",
            "email",
            "photo_url",
            "same_business",
    };

    public static final int USER_ID = 0;
    public static final int NAME = 1;
    public static final int EMAIL = 2;
    public static final int PHOTO_URL = 3;
    public static final int SAME_BUSINESS = 4;

    @Override
    public String getName() {
        return RecipientProviderType.UserProfiles.name();
    }

    @Override
    public void fetchSuggestionsFor(final Context context, final AppAccount account, final String query, final SuggestionCallback cb) {
        new GenericAsyncTask<List<RecipientItem>>(new IGenericAsyncTaskCallback<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> doInBackground() throws Exception {
                final long startTime = System.currentTimeMillis();
                final ArrayList<RecipientItem> items = new ArrayList<>();
                final String userId = String.valueOf(account.getUserId());

                Cursor c = null;
                try {
                    // An empty query lists every cached profile except the signed-in user's,
                    // sorted by name.
                    if (TextUtils.isEmpty(query)) {
                        c = account.getQueryHelper()
                                .query(EvernoteContract.UserProfiles.CONTENT_URI,
                                        PROJECTION,
                                        "user_id!= ?",
                                        new String[]{userId},
                                        "name");
                    } else {
                        // Wildcards on both sides make it a substring match: query "ann" becomes
                        // "%ann%", which matches a name "Joanne" or an email starting with "ann".
                        // The same pattern is bound to both the name and the email condition.
                        final String arg = "%"+query+"%";
                        c = account.getQueryHelper().query(
                                EvernoteContract.UserProfiles.CONTENT_URI,
                                PROJECTION,
                                SUGGESTION_SELECTION,
                                new String[] {arg, arg, userId},
                                "name");
                    }

                    // moveToFirst returns false on an empty cursor, so the loop is skipped and an
                    // empty list is returned.
                    if (c != null && c.moveToFirst()) {
                        do {
                            final RecipientItem item = getRecipientItem(c, account.info());
                            // Rows with neither a name nor an email map to null and are left out.
                            if (item != null) {
                                items.add(item);
                            }
                        } while (c.moveToNext());
                    }

                } finally {
                    // The cursor is closed in finally, so it is released even if reading a row
                    // throws.
                    if (c != null) {
                        c.close();
                    }
                }

                final long endTime = System.currentTimeMillis();
                LOGGER.debug("Time to query UserProfileProvider=" + (endTime - startTime));

                return items;
            }

            @Override
            public void result(Exception e, List<RecipientItem> result) {
                // On an exception the error is logged and the callback is not called. Otherwise
                // items is never null, so a successful query always reaches the callback, even
                // with an empty list.
                if (e != null) {
                    LOGGER.error("error retrieving UserProfile contacts", e);
                } else if (result != null) {
                    cb.onSuggestionsRetrieved(UserProfileProvider.this, query, result);
                }
            }

            @Override
            public void cancelled() {

            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The callback fires only when a profile row exists; with no row the blocking call returns
     * null and nothing is delivered.
     */
    public void fetchUserProfileFor(final AppAccount account,
                                    final String userId,
                                    final UserProfileCallback callback) {
        new GenericAsyncTask<DataHolder>(new IGenericAsyncTaskCallback<DataHolder>() {

            @Override
            public DataHolder doInBackground() throws Exception {
                return fetchUserProfileBlocking(account, userId);
            }

            @Override
            public void result(Exception e, DataHolder result) {
                if (e != null) {
                    LOGGER.error("error retrieving UserProfile", e);
                } else if (result != null) {
                    callback.onUserProfileRetrieved(result.dataItem, result.sameBusiness);
                }
            }

            @Override
            public void cancelled() {

            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the query on the caller's thread. It returns null when no row matches the user id. If
     * several rows match, the first in name order is used.
     */
    public DataHolder fetchUserProfileBlocking(final AppAccount account,
                                               final String userId) {
        DataHolder dataHolder = null;
        Cursor c = null;
        try {
            c = account.getQueryHelper().query(
                    EvernoteContract.UserProfiles.CONTENT_URI,
                    PROJECTION,
                    USER_PROFILE_SELECTION,
                    new String[] {userId},
                    "name");

            if (c != null && c.moveToFirst()) {
                // The holder is still created when this item is null (a row without name or
                // email), so callers can receive a non-null holder with a null dataItem.
                final RecipientItem item = getRecipientItem(c, account.info());
                dataHolder = new DataHolder();
                dataHolder.dataItem = item;
                // same_business is stored as an integer, and only the value 1 counts as true.
                dataHolder.sameBusiness = c.getInt(SAME_BUSINESS) == 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return dataHolder;
    }

    /**
     * Maps the cursor's current row without moving it; the caller positions the cursor first.
     */
    public RecipientItem getRecipientItem(Cursor c, AppAccountInfo info) {
        String name = c.getString(NAME);
        if (TextUtils.isEmpty(name)) {
            name = c.getString(EMAIL);
            if (TextUtils.isEmpty(name)) {
                // new RecipientItem() is based off of name
                return null;
            }
        }

        String extra = null;
        // Same-business users get the account's business name as extra text, but only when account
        // info is available. Everyone else gets the email, so a name that fell back to the email
        // repeats it here.
        if (c.getInt(SAME_BUSINESS) == 1 && info != null) {
            extra = info.getBusinessName();
        } else if (!TextUtils.isEmpty(name)) {
            extra = c.getString(EMAIL);
        }

        final String userId = c.getString(USER_ID);
        final RecipientItem item = new RecipientItem(UserProfileProvider.this,
                name, userId, ContactType.EVERNOTE);

        // business name for same-business users, otherwise the email
        item.mExtra = extra;

        try {
            // Besides non-numeric ids, values above 2147483647 also fail to parse and leave
            // mUserId unset.
            item.mUserId = Integer.parseInt(userId);
        } catch (Exception e) {
            // non-numeric id; mUserId stays unset
        }

        // this field might be null
        item.mPhotoUrl = c.getString(PHOTO_URL);

        return item;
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
     * Pairs the mapped item with the row's same-business flag, so the profile callback receives
     * both from one query.
     */
    public static class DataHolder {
        public RecipientItem dataItem;
        public boolean sameBusiness;
    }
}
