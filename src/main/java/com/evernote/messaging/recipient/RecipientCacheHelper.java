/*
 * Keeps a one-table SQLite cache of recipients, where the database file and the table it reads and
 * writes both use the name in NAME. cacheItemsAsync replaces the whole table on a background task,
 * getCachedItem reads back one entry by contact id and source, and clear removes the database
 * file. Both data paths do nothing while no account is logged in. One shared instance is created
 * lazily from the application context through getInstance, and schema creation and each version
 * step are handed to RecipientCacheTableUpgrade.
 */
package com.evernote.messaging.recipient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.provider.dbupgrade.RecipientCacheTableUpgrade;
import com.evernote.util.Global;

import java.io.File;
import java.util.List;

public class RecipientCacheHelper extends SQLiteOpenHelper {

    public static final Logger LOGGER = Logger.getLogger(RecipientCacheHelper.class.getSimpleName());

    public static final int VERSION_1 = 1;

    /**
     * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade
     * with both values on the next open.
     */
    public static final int CURRENT_VERSION = VERSION_1;

    public static final String NAME = "recipient_cache";

    /**
     * Column positions in PROJECTION, used to read cursor values by index, so they must follow
     * that array's order; for example, EXTRA is 3 because "extra" is its fourth entry.
     */
    public static final int SOURCE = 0;

    public static final int EXTERNAL_ID = 1;

    public static final int FORMATTED_NAME = 2;

    public static final int EXTRA = 3;

    public static final int PHOTO_URL = 4;

    public static final String[] PROJECTION = new String[]{
            "source",
            "external_id",
            "formatted_name",
            "extra",
            "photo_url"
    };

    /**
     * Volatile so that the double-checked lock in getInstance hands a fully built helper to other
     * threads.
     */
    public static volatile RecipientCacheHelper sInstance;

    public RecipientCacheHelper(Context context) {
        super(context, NAME, null, CURRENT_VERSION);
    }

    public static RecipientCacheHelper getInstance() {
        if (sInstance == null) {
            synchronized (RecipientCacheHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecipientCacheHelper(Evernote.getEvernoteApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Cache all different types of contacts
     */
    public void cacheItemsAsync(final List<RecipientItem> items) {
        new GenericAsyncTask<>(new IGenericAsyncTaskCallback<Void>() {
            @Override
            public void result(Exception ex, Void result) {

            }

            @Override
            public Void doInBackground() throws Exception {
                // Caching is skipped while logged out, and the empty result callback means the
                // caller learns nothing either way.
                if (!Global.accountManager().isLoggedIn()) {
                    return null;
                }

                SQLiteDatabase dbConnection = null;
                try {
                    dbConnection = getWritableDatabase();
                    // Every existing row is removed before the new list is written, so afterwards
                    // the table holds exactly the given items. The delete runs ahead of
                    // beginTransaction, so if an insert step throws, the inserts roll back but the
                    // old rows stay gone.
                    dbConnection.delete(NAME, null, new String[]{});
                    dbConnection.beginTransaction();
                    ContentValues cv = new ContentValues();
                    for (RecipientItem item : items) {
                        // One ContentValues is reused for every row, so it is cleared first to
                        // keep values from the previous item out.
                        cv.clear();
                        // Stores the provider's name, which getCachedItem later matches and parses
                        // back into a provider type.
                        cv.put("source", item.mProvider.getName());
                        cv.put("external_id", item.mContactId);
                        cv.put("formatted_name", item.mName);
                        cv.put("extra", item.mExtra);
                        cv.put("photo_url", item.mPhotoUrl);
                        dbConnection.insert(NAME, null, cv);
                    }
                    dbConnection.setTransactionSuccessful();
                } catch (Exception e) {
                    LOGGER.error("Error caching contacts", e);
                } finally {
                    if (dbConnection != null) {
                        dbConnection.endTransaction();
                        dbConnection.close();
                    }
                }
                return null;
            }

            @Override
            public void cancelled() {

            }
        }).launch();
    }

    /**
     * Wipes contacts cache in db
     *
     * @return boolean of status of clear op.
     */
    public synchronized boolean clear() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // Version 0 makes SQLiteOpenHelper treat the database as new and call onCreate on the
            // next open, in case the file survives the delete below.
            db.setVersion(0);
            return true;
        } catch (Exception ex) {
            LOGGER.error("clear()::exception", ex);
            return false;
        } finally {
            // Runs after either return, closing the connection and deleting the file at its path.
            // The delete's result is not checked, so true means only that the database opened.
            String dbName = null;
            if (db != null) {
                dbName = db.getPath();
                db.close();
            }
            if (dbName != null) {
                File f = new File(dbName);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    public RecipientItem getCachedItem(String contactId, String source) {
        if (!Global.accountManager().isLoggedIn()) {
            return null;
        }

        SQLiteDatabase dbConnection = null;
        Cursor cursor = null;
        try {
            dbConnection = getReadableDatabase();
            // Only the first matching row is used, and further rows with the same id and source
            // are ignored.
            cursor = dbConnection.query(NAME, PROJECTION, "external_id=? AND source =?",
                    new String[]{contactId, source},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                String formattedName = cursor.getString(FORMATTED_NAME);
                String externalId = cursor.getString(EXTERNAL_ID);
                // The same source string is parsed both as a RecipientProviderType and as a
                // ContactType. If either parse throws, the catch logs the error and the method
                // returns null.
                RecipientProviderType type = RecipientProviderType.valueOf(source);
                if (type != null) {
                    RecipientItem item = new RecipientItem(type.getProvider(),
                            formattedName,
                            externalId,
                            ContactType.valueOf(source));
                    // mUserId and mIdentityId are not cached, so the returned item has them at 0
                    // and null.
                    item.mExtra = cursor.getString(EXTRA);
                    item.mPhotoUrl = cursor.getString(PHOTO_URL);
                    return item;
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error retrieving contacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RecipientCacheTableUpgrade.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each version step in turn; for example, going from 1 to 3 runs upgrade(db, 2)
        // and then upgrade(db, 3). A fresh database goes through onCreate instead.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            RecipientCacheTableUpgrade.upgrade(db, i);
        }
    }

    public interface DatabaseCallback {
        void onRecipientsRetrieved(List<RecipientItem> items);
    }
}
