/*
 * Runs one-off data repairs on the account database. upgradeAfterMessageSyncSuccessful gates two
 * of them, fixIsSameBusiness and upgradeToVersion_97, behind shared preferences. It records each
 * repair as done only when that repair returns true, so a failed repair is retried on a later
 * call. Those two repairs catch any Exception, report it and return false, while
 * recomputeNoteSizesWithLocalValues works on a database the caller passes in and lets exceptions
 * propagate.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiscUpgrade
{
    public static final Logger LOGGER = Logger.getLogger("MiscUpgrade");
    private static final boolean DEBUG = Global.features().isUserInternalBuild();

    /*
     Loop through the local UserProfiles table looking for userProfiles that have
      same_business set.  Then update identities table so that the
      same identity record also has same_business set. */
    public static boolean fixIsSameBusiness()
    {
        try {
            // Any exception thrown from here on is caught at the bottom, reported, and turned into
            // a false result, so the step is retried later.
            AppAccountInfo accountInfo = Global.accountManager().getAccount().info();
            // if user not currently a business, we are done
            if (accountInfo == null || !accountInfo.isUserBusiness()) {
                // A true result here marks the step done for accounts that are not business users,
                // so it never runs again for them.
                return true;
            }

            // One cursor variable serves both queries. It is set back to null after the first
            // query so the outer finally does not close the same cursor a second time.
            Cursor cursor = null;
            try {
                // First, populate businessUserIds with user IDs where same_business is set
                Set<Integer> businessUserIds = new HashSet<>();

                try {
                    String selection = "same_business" + "=1";
                    cursor = Global.defaultAccount().getQueryHelper().query(EvernoteContract.UserProfiles.CONTENT_URI, new String[]{"user_id"}, selection, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // Duplicate user IDs collapse in the set, which only serves as a
                                // membership test below.
                                businessUserIds.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                if (businessUserIds.isEmpty()) {
                    // No business profiles available. Nothing to do.
                    return true;
                }
                ContentValues cv = new ContentValues();
                // Only identities that have a user ID and whose same_business is still 0 are read,
                // so identities already fixed are skipped.
                cursor = Global.defaultAccount().getQueryHelper().query(EvernoteContract.Identities.CONTENT_URI, new String[]{"user_id"}, "user_id" + " NOT NULL AND " + "same_business" + "=0", null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int userId = cursor.getInt(0);
                            if (businessUserIds.contains(userId)) {
                                cv.clear();
                                cv.put("same_business", true);
                                final String[] args = {Long.toString(userId)};
                                // The update matches every identity row with this user_id, so a
                                // count above 1 means several identities share the ID.
                                int rowsUpdated = Global.defaultAccount().getWriteHelper().update(EvernoteContract.Identities.CONTENT_URI, cv, "user_id" + "=?", args);
                                if (DEBUG) {
                                    LOGGER.debug("Updated identity, rowsUpdated is " + rowsUpdated);
                                }
                                // A count other than 1 is only logged. The method still returns
                                // true, and the step is recorded as done.
                                if (rowsUpdated != 1) {
                                    //Unexpected, potentially indicates a problem with this script.
                                    LOGGER.error("Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        } catch (Exception e) {
            SystemUtils.reportException(e);
            LOGGER.error("error", e);
            return false;
        }
    }

    // Perform a local recalc of the cached `size` columns in notebooks and notes tables for all notes.
    public static void recomputeNoteSizesWithLocalValues(final SQLiteDatabase db, final AppAccount account)
    {
        // Notebooks are read once up front. Notes whose notebook_guid matches no notebook row are
        // never visited and keep their old size.
        List<String> notebooks = QueryBuilder.db("notebooks").projection("guid").fetch(db).toList(Converter.STRING);
        // Columns are looked up by name, so this converter depends on the guid and content_length
        // projection used below.
        Converter<NoteMeta> converter = new Converter<NoteMeta>() {
            @Override
            @Nullable
            public NoteMeta convert(@NonNull Cursor cursor) {
                NoteMeta noteMeta = new NoteMeta();
                noteMeta.guid = cursor.getString(cursor.getColumnIndex("guid"));
                noteMeta.contentLength = cursor.getLong(cursor.getColumnIndex("content_length"));
                return noteMeta;
            }
        };

        // Reuse this for notebooks and notes to reduce objects
        ContentValues cv = new ContentValues();
        // A one-slot argument array is reused for every update, and only slot 0 changes between
        // calls.
        String[] selectionArgs = {null};

        for (String notebookGuid : notebooks) {
            long sumNotesAndResourcesSize = 0;
            List<NoteMeta> metaList = QueryBuilder.db("notes").projection("guid", "content_length")
                    .selection("notebook_guid" + "=?")
                    .selectionArgs(notebookGuid)
                    .fetch(db)
                    .toList(converter);

            for (NoteMeta nm : metaList) {
                // The per-note size from computeNoteSizeFromDb is written to that note and added
                // to the notebook total. For example, notes of 100 and 250 give the notebook a
                // size of 350.
                long sizeWithLocalFlag = account.notes().computeNoteSizeFromDb(nm.guid, nm.contentLength, db);
                sumNotesAndResourcesSize += sizeWithLocalFlag;

                cv.clear();
                cv.put("size", sizeWithLocalFlag);
                selectionArgs[0] = nm.guid;
                db.update("notes", cv, "guid" + "=?", selectionArgs);
            }
            cv.clear();
            // A notebook with no notes gets a size of 0.
            cv.put("size", sumNotesAndResourcesSize);
            selectionArgs[0] = notebookGuid;
            db.update("notebooks", cv, "guid" + "=?", selectionArgs);
        }
    }

    /**
     * This is compared with the stored MSG_UPGRADE_VERSION, which reads as 0 when no value is
     * stored, so the version-1 step runs until it succeeds once.
     */
    private static final int MSG_UPGRADE_VERSION = 1;

    public static void upgradeAfterMessageSyncSuccessful()
    {
        final SharedPreferences prefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
        // The flag defaults to false, so the restriction copy runs only after other code has set
        // it. The flag is removed only once upgradeToVersion_97 succeeds.
        if (prefs.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false)) {
            if (upgradeToVersion_97()) {
                prefs.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
            }
        }
        // A stored value below 1 runs fixIsSameBusiness, and the stored number advances only when
        // that call succeeds.
        if (prefs.getInt("MSG_UPGRADE_VERSION", 0) < MSG_UPGRADE_VERSION) {
            // upgrade version 1
            if (MiscUpgrade.fixIsSameBusiness()) {
                prefs.edit().putInt("MSG_UPGRADE_VERSION", MSG_UPGRADE_VERSION).commit();
            }
        }
    }

    public static boolean upgradeToVersion_97()
    {
        try {
            SQLiteDatabase db = Global.accountManager().getAccount().getDatabaseHelper().getWritableDatabase();
            Cursor cursor = null;
            try {
                // Although this is a LEFT JOIN, the note_restrictions>0 filter drops rows with no
                // matching note, because NULL>0 is not true. Only linked notes backed by a notes
                // row with restrictions are visited.
                cursor = db.query("linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid", new String[]{"notes.guid", "notes.note_restrictions"}, "notes.note_restrictions>?", new String[]{String.valueOf(0)}, null, null, null);
                ContentValues cv = new ContentValues();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String noteGuid = cursor.getString(0);
                            int restrictionsFlag = cursor.getInt(1);
                            cv.clear();
                            cv.put("note_restrictions", restrictionsFlag);
                            // Copies the note's value into every linked_notes row with the same
                            // guid. For example, a note with note_restrictions 3 sets 3 there,
                            // while notes with 0 leave their linked rows untouched.
                            db.update("linked_notes", cv, "guid=?", new String[]{noteGuid});
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        } catch (Exception e) {
            SystemUtils.reportException(e);
            LOGGER.error("error", e);
            return false;
        }
    }

}
