/*
 * Resolves display names, profile photo URLs, business membership and blocked state for the
 * messaging participants of one account. Lookups try the remote user profile client first, then
 * the local identities table, then the device contacts provider, and the contacts provider is used
 * only when contacts permission is granted. Two in-memory caches are filled lazily from the
 * identities table under the instance lock, each guarded by its initialized flag, and
 * clearIdentityInfo resets both together: a concurrent set of blocked user ids and a set of the
 * account's own contacts. Blocking writes the identities rows, updates the blocked cache and
 * appends user ids to a pending JSON array preference.
 */
package com.evernote.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.android.data.Converter;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.UserProfileClient;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.UserProfile;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.SearchUtil;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public final class IdentityUtilImpl extends IdentityUtil {

    /**
     * Column order matters: findName reads index 2 as name and findProfilePictureUrl reads index 3
     * as photo_url, so adding a column before those would shift both reads.
     */
    public static final String[] IDENTITY_PROJECTION = new String[]{
            "user_id",
            "contact_id",
            "name",
            "photo_url",
            "same_business",
            "blocked",
            "blocked_timestamp",
    };

    /**
     * Matches a row by user id or by contact id plus type, so callers pass the same id twice, e.g.
     * {"42", "42", type}.
     */
    public static final String IDENTITY_SELECTION = "user_id = ? OR (contact_id = ? AND contact_type = ?)";

    /**
     * Used when only a contact address and its type are known, with no user id.
     */
    public static final String IDENTITY_SELECTION_BY_CONTACT = "contact_id = ? AND contact_type = ?";

    /**
     * Callers read index 0 as the display name and index 2 as the photo URI.
     */
    public static final String[] CONTACTS_PROJECTION = {
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.Data.PHOTO_URI,
    };

    /**
     * Exact match on the address column; both EMAIL and SMS ids are looked up through it.
     */
    public static final String CONTACTS_SELECTION = ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?";

    public final AppAccount mAccount;
    /**
     * Blocked user ids. The set is backed by a ConcurrentHashMap, and it is filled and its flag
     * changed only inside synchronized methods.
     */
    public final Set<Integer> mBlockSet;
    /**
     * A plain HashSet that is read and written only from synchronized methods (isMe,
     * refreshUsersContactsCache, initUsersContactsCache, clearIdentityInfo).
     */
    public final Set<MessageContact> mCurrentUsersContacts;

    /**
     * Set only after the blocked-ids query succeeds. If the query throws, it stays false so the
     * next access retries the load.
     */
    public boolean mBlockSetInitialized;
    public boolean mCurrentUsersContactsSetInitialized;

    public IdentityUtilImpl(@NonNull AppAccount account) {
        mAccount = account;
        mBlockSet = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        mCurrentUsersContacts = new HashSet<>();
    }

    /**
     * After this call, the next blocked or self-contact check reloads its cache from the database.
     */
    @Override
    public synchronized void clearIdentityInfo() {
        mBlockSetInitialized = false;
        mBlockSet.clear();
        mCurrentUsersContactsSetInitialized = false;
        mCurrentUsersContacts.clear();
    }

    /**
     * Because the id is the account's own user id, findProfilePictureUrl returns the account's
     * photo URL directly. No scheduler is applied, so the work runs on the subscribing thread. In
     * RxJava 2, a null URL from the callable is signalled as an error instead of emitted.
     */
    @Override
    public Single<String> emitProfileUrl() {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                IdentitySearch identity = new IdentitySearch();
                identity.contactId = Long.toString(mAccount.getUserId());
                identity.contactType = ContactType.EVERNOTE;
                return findProfilePictureUrl(identity);
            }
        });
    }

    /**
     * Resolves the names of the given contacts. Contacts whose name can't be found are counted and,
     * if removeUnknown is set, removed and replaced by a single "N others" entry.
     *
     * @param filter         List of all of the senders/recipients in the thread
     * @param nlist          True - store the resolved name in the sender/recipient
     */
    @Override
    public void filterUnknownContacts(List<MessageContact> filter, boolean removeUnknown, boolean nlist, NameType type) {
        // With removeUnknown set, internalFindNames has already removed the unknown entries from
        // filter. Five contacts with two unknown therefore become three named entries plus one "2
        // others" placeholder.
        final NameSearchResult result = internalFindNames(filter, removeUnknown, nlist, type, false);
        final int unknownCount = result.unknownNames;
        if (unknownCount > 0 && removeUnknown) {
            // The count is substituted for the N placeholder of the plural-aware string.
            String titleLine = mPlurr.format(R.string.choice_n_others, "N", Integer.toString(unknownCount));
            filter.add(new UnknownMessageContact(titleLine));
        }
    }

    /**
     * Given a set of userIds, emits their names keyed by userId.
     * <p>
     * The lookup runs on the io scheduler and the result is delivered on the main thread.
     */
    @Override
    public Single<SparseArray<String>> findMissingNames(final Set<Integer> userIds) {
        // Ids are resolved one after another inside the callable. The work runs on the io
        // scheduler, and each name is stored under its id even when it is null.
        return Single.fromCallable(new Callable<SparseArray<String>>() {
            @Override
            public SparseArray<String> call() {
                final SparseArray<String> names = new SparseArray<>();
                for (Integer userId : userIds) {
                    String name = findEvernoteUserName(userId);
                    names.put(userId, name);
                }
                return names;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public String findName(IdentitySearch identityId, String defaultName) {
        String name = null;
        Cursor cursor = null;
        final String[] columns = IDENTITY_PROJECTION;

        final String[] searchArgs = new String[]{identityId.contactId, identityId.contactId, identityId.contactType != null ? identityId.contactType.toString() : null};
        try {
            if (!TextUtils.isEmpty(identityId.contactId) && identityId.contactType == ContactType.EVERNOTE) {
                UserProfileClient client = UserProfileClient.getInstance();
                UserProfile profile = null;
                try {
                    // A non-numeric id makes parseInt throw. The catch below logs it and the
                    // lookup falls through to the identities table.
                    profile = client.getProfile(mAccount, Integer.parseInt(identityId.contactId));
                } catch (Exception e) {
                    LOGGER.error("Error querying business profiles", e);
                }
                if (profile != null) {
                    if (profile.isSetName()) {
                        name = profile.getName();
                    } else if (profile.isSetUsername()) {
                        name = profile.getUsername();
                    } else if (profile.isSetEmail()) {
                        name = profile.getEmail();
                    }
                }

                if (name == null) {
                    // Search in the identities table
                    cursor = mAccount.getQueryHelper().query(
                            EvernoteContract.Identities.CONTENT_URI,
                            columns,
                            IDENTITY_SELECTION,
                            searchArgs,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // column 2 is "name"
                        if (!cursor.isNull(2)) {
                            name = cursor.getString(2);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Without the permission, the contacts step is skipped and name keeps whatever the earlier
        // steps found.
        if (!PermissionManager.instance().hasPermission(Permission.CONTACTS)) {
            LOGGER.debug("READ_CONTACTS permission not granted");
        } else if (name == null && (identityId.contactType == ContactType.EMAIL || identityId.contactType == ContactType.SMS)) {
            // Look in phone's contacts
            final String[] args = new String[]{identityId.contactId};
            try {
                // Results are sorted by display name, so when several contacts share an address
                // the alphabetically first name wins.
                cursor = Evernote.getEvernoteApplicationContext().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        CONTACTS_PROJECTION,
                        CONTACTS_SELECTION,
                        args,
                        ContactsContract.Data.DISPLAY_NAME);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (SecurityException se) {
                // The provider may still refuse access at query time. In that case name stays as
                // it was and the fallbacks below apply.
                LOGGER.error("Security Exception -- Third Party provider denied access");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (name != null) {
            return name;
        }
        if (identityId.contactType == ContactType.EVERNOTE) {
            return defaultName;
        }
        return identityId.contactId;
    }

    @Override
    public NameSearchResult findNames(List<MessageContact> list, NameType type, boolean reserveSpotForUnknown) {
        // Never removes contacts, and always writes resolved names back into them.
        return internalFindNames(list, false, true, type, reserveSpotForUnknown);
    }

    /**
     * There are three outcomes: no URL gives the default avatar drawable, a URL whose bitmap can't
     * be loaded gives null, and otherwise the loaded bitmap is wrapped as a drawable.
     */
    @Override
    public Drawable findProfilePicture(IdentitySearch identityId) {
        Drawable pic = null;

        final String url = findProfilePictureUrl(identityId);
        if (url != null) {
            final Bitmap bitmap = mAccount.avatars().getBitmapSync(Uri.parse(url), AvatarSize.LARGE);
            if (bitmap == null) {
                return null;
            }
            pic = new BitmapDrawable(mContext.getResources(), bitmap);
        } else {
            pic = ContextCompat.getDrawable(mContext, R.drawable.ic_list_avatar);
        }
        return pic;
    }

    /**
     * Priority: a profile photo URL with a non-zero update time, then the photo_url column of the
     * identities row, then the contacts photo URI for EMAIL or SMS. Last comes a profile URL whose
     * update time is 0. For example, a profile URL with update time 0 and no other hit is returned
     * at the end through lambdaUrl.
     */
    @Override
    public String findProfilePictureUrl(IdentitySearch identityId) {
        String url = null;
        String lambdaUrl = null;
        Cursor cursor = null;
        final String[] columns = IDENTITY_PROJECTION;

        if (identityId.contactId != null && identityId.contactType == ContactType.EVERNOTE) {
            // This parse is not inside a try block, so a non-numeric EVERNOTE id throws to the
            // caller.
            int userId = Integer.parseInt(identityId.contactId);
            // For the current user, use the account's own photo URL
            if (userId == mAccount.getUserId()) {
                // The account's own photo returns immediately, skipping the table and the contacts
                // provider.
                return mAccount.info().getPhotoUrl();
            } else {
                // Otherwise, look up the user's profile
                UserProfileClient client = UserProfileClient.getInstance();
                UserProfile profile = client.getProfile(mAccount, Integer.parseInt(identityId.contactId));
                if (profile != null && !TextUtils.isEmpty(profile.getPhotoUrl())) {
                    if (profile.getPhotoLastUpdated() != 0) {
                        url = profile.getPhotoUrl();
                    } else {
                        // Without an update time the photo URL is only used as a last resort
                        lambdaUrl = profile.getPhotoUrl();
                    }
                }
            }

            if (url == null) {
                final String[] searchArgs = new String[]{identityId.contactId, identityId.contactId};

                // The try-with-resources closes the cursor; the cursor variable is only a
                // reference to it.
                try (final Cursor c = mAccount.getQueryHelper().query(
                        EvernoteContract.Identities.CONTENT_URI,
                        columns,
                        IDENTITY_SELECTION,
                        searchArgs,
                        null)) {

                    cursor = c;
                    if (cursor != null && cursor.moveToFirst()) {
                        // column 3 is "photo_url"
                        url = cursor.getString(3);
                    }
                } catch (Exception e) {
                    // A failed query is only logged. url stays null, so the contacts and lambdaUrl
                    // fallbacks still apply.
                    LOGGER.error("Failed to query for identity", e);
                }
            }
        }
        if (!PermissionManager.instance().hasPermission(Permission.CONTACTS)) {
            LOGGER.debug("findProfilePictureUrl(): READ_CONTACTS permission not granted");
        } else {
            // Check contacts provider for thumbnails
            if (url == null && (identityId.contactType == ContactType.EMAIL || identityId.contactType == ContactType.SMS)) {
                final String[] args = new String[]{identityId.contactId};
                try (final Cursor c = mContext.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        CONTACTS_PROJECTION,
                        CONTACTS_SELECTION,
                        args,
                        ContactsContract.Data.DISPLAY_NAME)) {

                    if (c != null && c.moveToFirst()) {
                        // The photo URI column can be null, which leaves url null for the final
                        // fallback.
                        url = c.getString(2);
                    }
                } catch (SecurityException se) {
                    LOGGER.error("Security Exception -- Third Party provider denied access");
                } catch (Exception e) {
                    LOGGER.error("Exception searching contacts provider", e);
                    SystemUtils.reportException(e);
                }
            }
        }

        // A URL without an update time is used only when every other source came up empty.
        if (url == null) {
            url = lambdaUrl;
        }
        return url;
    }

    @NonNull
    @Override
    public Maybe<Integer> findUserId(@Nullable String value) {
        // A null value completes empty without touching the database.
        if (value == null) {
            return Maybe.empty();
        }

        // sqlEscapeString quotes and escapes the value as a SQL literal, e.g. bob becomes 'bob',
        // because it is placed directly into the selection text.
        String escapedValue = DatabaseUtils.sqlEscapeString(value);

        // The literal is compared against the user_id, email and name columns; the first matching
        // row's user_id is emitted, or nothing when no row matches.
        return ENQueryBuilder.db("user_info")
                .projection("user_id")
                .selection(escapedValue + " IN (user_id,email,name)")
                .fetchStream(mAccount, Converter.INT)
                .firstElement();
    }

    @Override
    public long getBlockedTime(int userId) {
        // User id 0 and a missing row both report the current time instead of a stored timestamp.
        if (userId == 0) {
            return System.currentTimeMillis();
        }

        final String[] args = new String[]{String.valueOf(userId), String.valueOf(userId), ContactType.EVERNOTE.toString()};
        Cursor cursor = mAccount.getQueryHelper().query(
                EvernoteContract.Identities.CONTENT_URI,
                IDENTITY_PROJECTION,
                IDENTITY_SELECTION,
                args,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // blocked_timestamp is part of IDENTITY_PROJECTION, so the column index lookup
                    // succeeds.
                    return cursor.getLong(cursor.getColumnIndex("blocked_timestamp"));
                }
            } finally {
                cursor.close();
            }
        }
        return System.currentTimeMillis();
    }

    @Override
    public synchronized boolean hasBlockedRecipients() {
        // The cache is loaded on demand even on the main thread. If that load fails, the set may
        // be empty, so this returns false and the next call retries.
        if (!mBlockSetInitialized) {
            LOGGER.error("Blocked cache not initialized");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOGGER.error("Initializing on main thread :(");
                // no shortcut here, we need it to be initialized
            }
            initBlockedCache();
        }
        return mBlockSet.size() > 0;
    }

    @Override
    public synchronized void initBlockedCache() {
        if (!mBlockSetInitialized) {
            Cursor cursor = null;
            try {
                // Reads the blocked flag straight from the database, skipping the content
                // provider. Each distinct user id is added except 0.
                cursor = mAccount.getDatabaseHelper().getWritableDatabase()
                        .rawQuery("SELECT DISTINCT user_id FROM identities WHERE blocked = 1", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final int userId = cursor.getInt(0);
                        if (userId != 0) {
                            // The set is not cleared first, so ids already present stay. Only
                            // clearIdentityInfo empties it.
                            mBlockSet.add(userId);
                        }
                    }
                }
                mBlockSetInitialized = true;
            } catch (Exception e) {
                LOGGER.error("initBlockedCache() failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    @Override
    public synchronized void initUsersContactsCache() {
        // Logs with a stack trace when run on the main thread, but still loads, because isMe
        // depends on the result.
        if (!mCurrentUsersContactsSetInitialized) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOGGER.error("Initializing on main thread :(", new Exception());
                // no shortcut here, we need it to be initialized
            }
            refreshUsersContactsCache();
        }
    }



    /**
     * Walks the list once and returns names in list order. An unknown contact adds nothing unless
     * reserveSpotForUnknown asks for a null placeholder, and the result also carries the unknown
     * count. For example, [Alice with a stored name, user 7 unresolved] with reservation gives
     * [formatted Alice, null] and a count of 1.
     */
    public final NameSearchResult internalFindNames(List<MessageContact> list, boolean removeUnknown, boolean nlist, NameType type, boolean reserveSpotForUnknown) {

        final List<String> names = new ArrayList<String>();

        // Iterate with an iterator so unknown contacts can be removed in place

        int unknownCount = 0;
        final Iterator<MessageContact> iter = list.iterator();

        while (iter.hasNext()) {
            final MessageContact c = iter.next();
            String name = c.contact.getName();
            // Despite its name, cachedName is true when the contact has no stored name and needs a
            // lookup.
            final boolean cachedName = TextUtils.isEmpty(name);
            final boolean unknownContact = c instanceof UnknownMessageContact;
            if (cachedName) {
                final IdentitySearch id = new IdentitySearch();
                int userId = c.userId;
                // A positive user id is looked up as an EVERNOTE identity. Otherwise the contact's
                // own id and type are used.
                if (userId > 0) {
                    id.contactId = String.valueOf(userId);
                    id.contactType = ContactType.EVERNOTE;
                } else {
                    id.contactId = c.contact.getId();
                    id.contactType = c.contact.getType();
                }
                name = findName(id);
            }
            // Both a null result and the localized unknown-user string count as unknown.
            if (name == null || mContext.getString(R.string.unknown_evernote_user).equals(name)) {
                // this contact is unknown
                unknownCount++;
                if (removeUnknown) {
                    // Removing through the iterator avoids a ConcurrentModificationException, but
                    // it requires a mutable list.
                    iter.remove();
                } else if (reserveSpotForUnknown) {
                    names.add(null);
                }
            } else {
                // CJK names and placeholder contacts are kept verbatim. Other names are formatted
                // according to type.
                if (SearchUtil.hasCJKChar(name) || unknownContact) {
                    names.add(name);
                } else {
                    names.add(formatName(name, type));
                }
            }
            // A name is written back only if it was looked up, is non-empty, nlist is set and the
            // contact is not a placeholder.
            boolean updateName = (!unknownContact && nlist && !TextUtils.isEmpty(name) && cachedName);
            if (updateName) {
                c.contact.setName(name);
            }
        }

        return new NameSearchResult(names, unknownCount);
    }

    @Override
    public boolean isContactInSameBusiness(String identityId, ContactType identityType) {
        // A null id is treated as not in the same business, and no query is run.
        if (identityId == null) {
            return false;
        }

        final String[] searchArgs = new String[]{identityId, Integer.toString(identityType.getValue())};

        Cursor cursor = mAccount.getQueryHelper().query(
                EvernoteContract.Identities.CONTENT_URI,
                IDENTITY_PROJECTION,
                IDENTITY_SELECTION_BY_CONTACT,
                searchArgs,
                null);
        if (cursor != null) {
            try {
                // True as soon as any matching row has same_business equal to 1; no rows or a null
                // cursor give false.
                if (cursor.moveToFirst()) {
                    final int sameBusinessIndex = cursor.getColumnIndex("same_business");
                    do {
                        final int sameBusiness = cursor.getInt(sameBusinessIndex);
                        if (sameBusiness == 1) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public synchronized boolean isMe(String identityId, ContactType identityType) {
        // An empty id is never treated as the current user. Otherwise the cache is loaded on
        // demand and compared by type, then by id ignoring case.
        if (!TextUtils.isEmpty(identityId)) {
            if (!mCurrentUsersContactsSetInitialized) {
                initUsersContactsCache();
            }
            for (final MessageContact c : mCurrentUsersContacts) {
                // Deactivated entries and entries without a contact are ignored for matching.
                if (c.deactivated || c.contact == null) {
                    continue;
                }
                if (identityType == c.contact.getType()) {
                    if (identityId.equalsIgnoreCase(c.contact.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public synchronized boolean isRecipientBlocked(int userId) {
        // The cache is initialized before the zero check, so even an invalid id triggers the load.
        if (!mBlockSetInitialized) {
            LOGGER.error("Blocked cache not initialized");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOGGER.error("Initializing on main thread :(");
                // no shortcut here, we need it to be initialized
            }
            initBlockedCache();
        }
        if (userId == 0) {
            LOGGER.error("userId 0 is not a valid user and cannot be blocked");
            return false;
        }
        return mBlockSet.contains(userId);
    }

    @Override
    public boolean isRecipientInSameBusiness(int userId) {
        // User id 0 returns false without querying.
        if (userId == 0) {
            return false;
        }

        // Rows match on the user id or on an EVERNOTE contact with that id; any of them flagged
        // same_business makes the result true.
        final String[] searchArgs = new String[]{String.valueOf(userId), String.valueOf(userId), Integer.toString(ContactType.EVERNOTE.getValue())};
        Cursor cursor = mAccount.getQueryHelper().query(
                EvernoteContract.Identities.CONTENT_URI,
                IDENTITY_PROJECTION,
                IDENTITY_SELECTION,
                searchArgs,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int sameBusinessIndex = cursor.getColumnIndex("same_business");
                    do {
                        final int sameBusiness = cursor.getInt(sameBusinessIndex);
                        if (sameBusiness == 1) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public synchronized void refreshUsersContactsCache() {
        Cursor cursor = null;
        try {
            // Columns come in this order: 0 type, 1 id, 2 identity_id, 3 user_id, 4 deactivated.
            // The query returns every non-EVERNOTE identity owned by the account's user.
            cursor = mAccount.getDatabaseHelper().getWritableDatabase().rawQuery("SELECT DISTINCT "
                    + "contact_type"
                    + ", contact_id"
                    + ",identity_id"
                    + ",user_id"
                    + ",deactivated"
                    + " FROM identities"
                    + " WHERE user_id = " + mAccount.getUserId()
                    + " AND contact_type!=" + ContactType.EVERNOTE.getValue(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final Contact contact = new Contact();
                    final ContactType type = ContactType.findByValue(cursor.getInt(0));
                    final String id = cursor.getString(1);
                    if (type == ContactType.EMAIL) {
                        // The row for the account's own email is skipped here because the self
                        // entries below add it.
                        if (id != null && id.equalsIgnoreCase(mAccount.info().getUserEmail())) {
                            continue;
                        }
                    } else if (type == ContactType.SMS) {
                        if ((!TextUtils.isEmpty(id)) && (id.equalsIgnoreCase(null))) {
                            continue;
                        }
                    }
                    contact.setType(type);
                    contact.setId(id);
                    final MessageContact c = new MessageContact(contact);
                    c.identityId = cursor.getLong(2);
                    c.userId = cursor.getInt(3);
                    c.deactivated = (cursor.getInt(4) == 1);
                    // The set is not cleared first, so entries from earlier loads remain until
                    // clearIdentityInfo runs.
                    mCurrentUsersContacts.add(c);
                }
            }

            // always add self
            {
                // The account's EVERNOTE id and its email are always added, so isMe recognizes
                // them even when the table has no such rows.
                final Contact contact = new Contact();
                contact.setType(ContactType.EVERNOTE);
                contact.setId(Integer.toString(mAccount.getUserId()));
                final MessageContact c = new MessageContact(contact);
                mCurrentUsersContacts.add(c);
            }
            {
                final Contact contact = new Contact();
                contact.setType(ContactType.EMAIL);
                contact.setId(mAccount.info().getUserEmail());
                final MessageContact c = new MessageContact(contact);
                mCurrentUsersContacts.add(c);
            }
            if (!TextUtils.isEmpty(null)) {
                final Contact contact = new Contact();
                contact.setType(ContactType.SMS);
                contact.setId(null);
                final MessageContact c = new MessageContact(contact);
                mCurrentUsersContacts.add(c);
            }
            // The flag is set only when everything above succeeds. After an exception the next
            // isMe call reloads.
            mCurrentUsersContactsSetInitialized = true;
        } catch (Exception e) {
            LOGGER.error("refreshUsersContactsCache() failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int resolveIdentityToUserId(long identityId) {
        // Returns 0 when no identity row has the given identity_id.
        return ENQueryBuilder.db("identities")
                .projection("user_id")
                .select("identity_id", String.valueOf(identityId))
                .fetch(mAccount)
                .toValue(Converter.INT)
                .orElse(0);
    }

    @Override
    public void setFullName(String fullName, String tracker) throws Exception {
        // The tracking event is sent only if the remote call returns, because any exception
        // propagates before it.
        EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccount.info())
                .setUserFullName(fullName);
        GATracker.trackEvent(tracker, "set_name", "set_name", 0L);
    }

    @Override
    public boolean setRecipientBlocked(int userId, boolean value) {
        // A single change always records the user id in the pending preference.
        return setRecipientBlocked(userId, value, true);
    }

    @Override
    public synchronized void setRecipientBlockedCache(int userId, boolean value) {
        // This touches memory only. Blocking user 0 is refused, while unblocking it just removes a
        // value that is never added.
        if (!mBlockSetInitialized) {
            LOGGER.error("Blocked cache not initialized");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOGGER.error("Initializing on main thread :(");
                // no shortcut here, we need it to be initialized
            }
            initBlockedCache();
        }
        if (value) {
            if (userId == 0) {
                LOGGER.error("userId 0 is not a valid user and cannot be blocked");
            } else {
                mBlockSet.add(userId);
            }
        } else {
            mBlockSet.remove(userId);
        }
    }

    /**
     * Reads the pending array once and updates each user without per-call reporting. Only ids
     * whose database row changed are appended, and the preference is written once. value is read
     * at the same index as userId, so it must be at least as long.
     */
    @Override
    public synchronized int setRecipientsBlocked(List<Integer> userId, List<Boolean> value) {
        int count = 0;
        JSONArray updates;
        try {
            final String blocked = mAccount.pref().PENDING_BLOCKED_USERS.getValue();
            updates = new JSONArray(blocked);
        } catch (Exception e) {
            LOGGER.error("Unable to get pending blocked users array", e);
            // An unreadable pending array aborts the whole batch before any user is changed.
            return 0;
        }
        for (int i = 0; i < userId.size(); i++) {
            if (setRecipientBlocked(userId.get(i), value.get(i), false)) {
                count++;
                updates.put(userId.get(i));
            }
        }
        mAccount.pref().PENDING_BLOCKED_USERS.setValue(updates.toString());
        if (count != userId.size()) {
            LOGGER.warn("Not every user in the pending blocked list is updated");
        }

        return count;
    }

    @Override
    public boolean uploadProfilePicture(byte[] profilePicture) {
        // The limit is 700*1024 = 716800 bytes, so 716801 bytes is rejected without contacting the
        // service; null and empty arrays are rejected too.
        if (profilePicture == null || profilePicture.length == 0 || profilePicture.length > 700*1024) {
            return false;
        }
        try {
            EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccount.info())
                    .setUserProfilePhoto(profilePicture);
            return true;
        } catch (Exception e) {
            LOGGER.error("Error uploading profile picture", e);
            return false;
        }
    }

    public final boolean setRecipientBlocked(int userId, boolean value, boolean doReport) {
        if (userId == 0) {
            // The zero id is reported with the current stack trace and nothing is changed.
            SystemUtils.reportException(new Exception("userId received that's 0: " + SystemUtils.getCurrentStackTraceAsString(8)));
            return false;
        }
        final String blocked;
        // With reporting on, the id is added to the pending array before the database write, so it
        // stays pending even if no row is updated.
        if (doReport) {
            JSONArray updates;
            try {
                blocked = mAccount.pref().PENDING_BLOCKED_USERS.getValue();
                updates = new JSONArray(blocked);
            } catch (Exception e) {
                LOGGER.error("Unable to get pending blocked users array", e);
                return false;
            }
            updates.put(userId);
            mAccount.pref().PENDING_BLOCKED_USERS.setValue(updates.toString());
        }

        boolean success = false;
        final ContentValues cv = new ContentValues();
        // ContentValues stores the boolean as 1 or 0, which matches the blocked = 1 filter in
        // initBlockedCache.
        cv.put("blocked", value);
        cv.put("blocked_timestamp", System.currentTimeMillis());

        // The cache changes before the database write and is not rolled back when no row matches.
        setRecipientBlockedCache(userId, value);

        // shortcut - only update if exists
        int updated = mAccount.getWriteHelper()
                .update(EvernoteContract.Identities.CONTENT_URI, cv, "user_id=?",
                        new String[]{Integer.toString(userId)});

        if (updated > 0) {
            success = true;
        }

        return success;
    }

}
