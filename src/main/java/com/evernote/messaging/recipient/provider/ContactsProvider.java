/*
 * Loads device contacts from the Android contacts data table and turns email and phone rows into
 * recipient suggestions, with one instance per Type. fetchSuggestionsFor runs a background task
 * that holds the shared sQueryLock. It either copies both lists from a weakly cached map, or scans
 * the cursor once to build the email and phone lists together, caches that map in sItemListsRef
 * and returns the list for mType. Because the cache is static, the EMAIL and PHONE instances share
 * one scan. Phone rows pass through parsePhoneNumber and validatePhoneNumber before they become
 * items.
 */
package com.evernote.messaging.recipient.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.util.PhoneNumberUtilUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ContactsProvider implements RecipientProvider
{
    public static final Logger LOGGER = Logger.getLogger("ContactsProvider");

    /**
     * Selects which of the two lists built by each scan this instance returns.
     */
    public static enum Type
    {
        PHONE,
        EMAIL;
    }
    /**
     * Column indices into PROJECTION; each must match the position of its column in that array, or
     * the cursor reads the wrong field.
     */
    public static final int CONTACT_ID = 0;
    public static final int CONTACT_DISPLAY_NAME = 1;
    public static final int CONTACT_PHOTO_URI = 2;
    public static final int CONTACT_DATA1 = 3;
    public static final int CONTACT_MIME = 4;
    public static final int CONTACT_NORMALIZED_PHONE = 5;

    /**
     * For email rows the Email.DATA column at index 3 holds the address; for phone rows index 5
     * holds the number Android normalizes.
     */
    public static final String[] PROJECTION = {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Phone.MIMETYPE,
            ContactsContract.Data.DATA4 // normalized phone
    };
    public static final String MIME_EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    public static final String MIME_PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    /**
     * Sorting by MIME type first puts every email row before any phone row, since the email MIME
     * string sorts ahead of the phone one; the phone skip in fetchSuggestionsFor depends on this
     * order to see a contact's emails first.
     */
    public static final String ORDER_BY = ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + ", " + ContactsContract.Profile.DISPLAY_NAME_PRIMARY;

    /**
     * Region codes checked in validatePhoneNumber; a number valid for any of them is dropped.
     */
    public static final String[] DISALLOWED_PHONE_COUNTRIES = new String[] {
            "US", "KR"
    };

    public final Type mType;

    public ContactsProvider(Type type)
    {
        mType = type;
    }

    /**
     * Builds both lists on the thread-pool executor, not the calling thread. The query text does
     * not filter any rows; it is only passed back with the results.
     */
    @Override
    public void fetchSuggestionsFor(final Context ctx, final AppAccount account, final String query, final SuggestionCallback callback) {

        new GenericAsyncTask<List<RecipientItem>>(new IGenericAsyncTaskCallback<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> doInBackground() throws Exception {
                // Holding the lock serializes scans across both instances, so a second fetch waits
                // and then finds the map the first one cached.
                synchronized (sQueryLock) {
                    // The weak reference lets the cached map be collected, and then the contacts
                    // are scanned again. On a hit each list is copied into a new ArrayList, so
                    // changes to a returned list don't reach the cache.
                    if (sItemListsRef != null) {
                        final Map<Type, List<RecipientItem>> itemLists = sItemListsRef.get();
                        if (itemLists != null) {
                            mItemLists = new HashMap<Type, List<RecipientItem>>();
                            // copy the cached lists
                            mItemLists.put(Type.EMAIL, new ArrayList<RecipientItem>(itemLists.get(Type.EMAIL)));
                            mItemLists.put(Type.PHONE, new ArrayList<RecipientItem>(itemLists.get(Type.PHONE)));
                            return mItemLists.get(mType);
                        }
                    }

                    long startTime = System.currentTimeMillis();
                    final HashSet<Long> phoneIdSet = new HashSet<Long>(); // Contact ids for which we have found an email match; their phone entries are skipped
                    final ArrayList<RecipientItem> emailItems = new ArrayList<RecipientItem>();
                    final ArrayList<RecipientItem> phoneItems = new ArrayList<RecipientItem>();

                    final Map<Type, List<RecipientItem>> itemLists = new HashMap<Type, List<RecipientItem>>();
                    itemLists.put(Type.EMAIL, emailItems);
                    itemLists.put(Type.PHONE, phoneItems);

                    Cursor cur = null;
                    // Counts phone rows dropped because their contact already had an email; it is
                    // only logged.
                    int skipCount = 0;
                    // One Contact is reused as a scratch value for every isMe check, with its type
                    // and id overwritten per row.
                    Contact contact = new Contact();
                    PermissionManager.GrantResult grantResult = PermissionManager.GrantResult.GRANTED;
                    // Without the contacts permission the explanation flow is started from this
                    // background thread; any result other than GRANTED leaves both lists empty,
                    // and those empty lists are still cached.
                    if (!PermissionManager.instance().hasPermission(Permission.CONTACTS)) {
                        grantResult = PermissionExplanationActivity.askAndExplain(ctx, Permission.CONTACTS, PermissionExplanationActivity.Explanation.CONTACTS_WORK_CHAT_THREAD);
                    }
                    if (grantResult == PermissionManager.GrantResult.GRANTED) {
                        try {
                            cur = QueryBuilder.cr(ContactsContract.Data.CONTENT_URI)
                                    .projection(PROJECTION)
                                    .select(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, MIME_EMAIL, MIME_PHONE)
                                    .sortOrder(ORDER_BY)
                                    .query(Evernote.getEvernoteApplicationContext());

                            // A null or empty cursor skips the loop and yields empty lists.
                            if (cur != null && cur.moveToFirst()) {
                                LOGGER.debug("Time to query Contacts DB type:" + mType.name() + " row count: " + cur.getCount() + " time=" + (System.currentTimeMillis() - startTime));
                                do {

                                    final long contactId = cur.getLong(CONTACT_ID);
                                    final String mime = cur.getString(CONTACT_MIME);
                                    // ignore phone entries if we already have an email match
                                    if (MIME_PHONE.equals(mime) && phoneIdSet.contains(contactId)) {
                                        skipCount++;
                                        continue;
                                    }
                                    String address = null;
                                    ContactType ct = null;
                                    if (MIME_EMAIL.equals(mime)) {
                                        // ===== EMAIL ======
                                        address = cur.getString(CONTACT_DATA1);
                                        // Rows with a blank address are dropped without being
                                        // counted in skipCount.
                                        if (TextUtils.isEmpty(address)) {
                                            continue;
                                        }
                                        ct = ContactType.EMAIL;

                                    }
                                    else if (MIME_PHONE.equals(mime)) {
                                        // ===== PHONE ======
                                        address = cur.getString(CONTACT_NORMALIZED_PHONE); // pre-normalized by android
                                        if (TextUtils.isEmpty(address)) {
                                            continue;
                                        }
                                        // Only numbers that start with "+" are parsed, so a stored
                                        // number without that prefix yields null and the row is
                                        // dropped.
                                        Object phoneNumber = parsePhoneNumber(address);
                                        if (phoneNumber == null) {
                                            continue;
                                        }
                                        // The E.164 string returned here replaces the stored
                                        // number as the item's address; null means the number is
                                        // valid for a disallowed region.
                                        address = validatePhoneNumber(phoneNumber);
                                        if (address == null) {
                                            continue;
                                        }
                                        ct = ContactType.SMS;

                                    }
                                    if (address != null && ct != null) {
                                        // skip the user's own address
                                        contact.setType(ct);
                                        contact.setId(address);
                                        if (!account.identityUtil().isMe(contact)) {

                                            final RecipientItem ri = new RecipientItem(ContactsProvider.this, cur.getString(CONTACT_DISPLAY_NAME), address, ct);

                                            // Contacts without a photo fall back to the account's
                                            // default avatar URI.
                                            String photoUrl = cur.getString(CONTACT_PHOTO_URI);
                                            if (photoUrl == null) {
                                                photoUrl = account.identityUtil().getDefaultAvatarUri();
                                            }
                                            ri.mPhotoUrl = photoUrl;
                                            ri.mExtra = address;

                                            // Only an email row records its contact id, so that
                                            // contact's later phone rows are skipped; an email
                                            // that isMe matched is never recorded, so that
                                            // contact's phone rows are still kept.
                                            if (MIME_EMAIL.equals(mime)) {
                                                emailItems.add(ri);
                                                phoneIdSet.add(contactId);
                                            }
                                            else {
                                                phoneItems.add(ri);
                                            }
                                        }
                                    }

                                } while (cur.moveToNext());
                            }

                        } finally {
                            // Closing in finally frees the cursor even when a row throws.
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    }
                    else {
                        LOGGER.debug("READ_CONTACTS permission not granted");
                    }

                    // refresh and calc time
                    mItemLists = itemLists;
                    // Storing the map on this instance as well keeps it strongly reachable from
                    // this provider, so the weak reference does not clear while the map is held
                    // here.
                    sItemListsRef = new WeakReference<Map<Type, List<RecipientItem>>>(mItemLists);

                    // startTime is reused to hold the elapsed milliseconds for the log.
                    startTime = System.currentTimeMillis() - startTime;
                    LOGGER.debug("Time to query ContactsProvider=" + startTime + " skipped=" + skipCount);
                }
                // Runs after the lock is released; on a fresh scan this is the list stored in the
                // cache itself, not a copy.
                return mItemLists.get(mType);
            }

            @Override
            public void result(Exception e, List<RecipientItem> items) {
                if (e != null) {
                    LOGGER.error("error fetching contacts", e);
                }
                if (items != null) {
                    callback.onSuggestionsRetrieved(ContactsProvider.this, query, items);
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
        // The name is that of the RecipientProviderType constant that builds an instance of the
        // same Type.
        return mType == Type.PHONE ? RecipientProviderType.PhoneContacts.name() : RecipientProviderType.EmailContacts.name();
    }

    @Override
    public boolean forceShowItem(RecipientItem recipientItem) {
        return false;
    }

    /**
     * Holds the map this instance last returned from, either the freshly scanned map or the copies
     * taken from the cache.
     */
    public Map<Type, List<RecipientItem>> mItemLists;
    /**
     * Shared by every ContactsProvider instance; it guards the scan and sItemListsRef.
     */
    public static final Object sQueryLock = new Object();
    /**
     * Weakly held map from the last scan, keyed by Type; null until the first scan completes.
     */
    public static WeakReference<Map<Type, List<RecipientItem>>> sItemListsRef;

    /**
     * Returns the parsed number from PhoneNumberUtilUtil as an Object, or null when phone is null
     * or lacks a leading "+".
     */
    public Object parsePhoneNumber(String phone)
    {
        if (phone != null && phone.startsWith("+")) {
            return PhoneNumberUtilUtil.parseOrigin(phone, null);
        }
        return null;
    }

    /**
     * For a non-null number, checks each region in DISALLOWED_PHONE_COUNTRIES and returns null on
     * the first match; otherwise returns the number formatted as E.164, a plus sign and country
     * code followed by digits with no spaces.
     */
    public String validatePhoneNumber(Object phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // reject numbers that are valid for a disallowed region
        for (String country : DISALLOWED_PHONE_COUNTRIES) {
            if (PhoneNumberUtilUtil.isValidNumberForRegion(phoneNumber, country)) {
                return null;
            }
        }

        return PhoneNumberUtilUtil.format(phoneNumber, "E164");
    }
}
