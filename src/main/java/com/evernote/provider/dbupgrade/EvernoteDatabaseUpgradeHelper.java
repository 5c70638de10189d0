/*
 * Brings an account's SQLite database from an older schema number up to CURRENT_DATABASE_VERSION,
 * one numbered step at a time. upgrade() walks the numbers from the stored version upward. For
 * each number it uses reflection to find a private method named with the shared prefix plus that
 * number, then calls it on the same database. Most steps hand the work to per-table upgrade
 * classes inside their own transaction, so a failed step rolls back only its own changes while
 * earlier steps stay committed. Some steps also set app preferences, set account flags or schedule
 * sync work through the context and account given to the constructor.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.sync.SyncClient;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.obnevio.cospace.database.dbupgrade.CoSpaceMemberTableUpgrade;
import com.obnevio.cospace.database.dbupgrade.CoSpaceNoteTableUpgrade;
import com.obnevio.cospace.database.dbupgrade.CoSpaceNotebookTableUpgrade;
import com.obnevio.cospace.database.dbupgrade.CoSpaceTableUpgrade;
import com.obnevio.websocket.db.WebSocketTableUpgrade;

import java.lang.reflect.Method;

public class EvernoteDatabaseUpgradeHelper {

    public static final Logger LOGGER = Logger.getLogger(EvernoteDatabaseUpgradeHelper.class);

    /**
     * Schema step numbers named after app releases. The number, not the name, decides the order in
     * which upgrade() runs the steps: VERSION_7_5_BETA_2 (104) runs before VERSION_7_0_6 (105).
     */
    public static final int VERSION_5_8_2 = 85;
    public static final int VERSION_5_8_3 = 86;
    public static final int VERSION_5_9_BETA_2 = 87;
    public static final int VERSION_5_9_BETA_3 = 88;
    public static final int VERSION_5_9_BETA_4 = 89;
    public static final int VERSION_5_9_BETA_5 = 90;
    public static final int VERSION_5_9_0 = 91;
    public static final int VERSION_5_9_0_1 = 92;
    public static final int VERSION_6_0_BETA_1 = 93;
    public static final int VERSION_6_0_BETA_2 = 94;
    public static final int VERSION_6_0_BETA_3 = 95;
    public static final int VERSION_6_0_1 = 96;
    public static final int VERSION_6_1_BETA_1 = 97;
    public static final int VERSION_6_1_BETA_1_1 = 98;
    public static final int VERSION_6_1_0_1 = 99;
    public static final int VERSION_6_1_0_2 = 100;
    public static final int VERSION_6_3_3 = 101;
    public static final int VERSION_6_4_BETA_1 = 102;
    public static final int VERSION_6_4_BETA_2 = 103;
    public static final int VERSION_7_5_BETA_2 = 104;
    public static final int VERSION_7_0_6 = 105;
    public static final int VERSION_7_1 = 106;
    public static final int VERSION_7_2 = 107;
    public static final int VERSION_7_4 = 108;
    public static final int VERSION_7_4_1 = 109;
    public static final int VERSION_7_7 = 110;
    public static final int VERSION_7_8 = 111;
    public static final int VERSION_7_9 = 112;
    public static final int VERSION_7_9_4 = 113;
    public static final int VERSION_7_9_4_1 = 114;
    public static final int VERSION_7_9_5 = 115;
    public static final int VERSION_7_9_5_1 = 116;
    /**
     * Step 117 has an empty method, so databases pass through this number with no change before
     * reaching 118.
     */
    public static final int VERSION_7_9_7_skip = 117;
    public static final int VERSION_7_9_7 = 118;
    public static final int VERSION_7_9_9 = 119;
    public static final int VERSION_7_9_9_1 = 120;
    public static final int VERSION_7_13 = 121;
    public static final int VERSION_8_0 = 122;
    public static final int VERSION_8_0_1 = 123;
    public static final int VERSION_8_0_2 = 124;
    public static final int VERSION_8_0_3 = 125;
    public static final int VERSION_8_0_7 = 126;
    public static final int VERSION_8_0_8 = 127;
    public static final int VERSION_8_0_9 = 128;
    /**
     * Numbers 129, 132, 133 and 135 have no constant here, but each still has an empty method so
     * the reflective loop can find it.
     */
    public static final int VERSION_10_3_5 = 130;
    public static final int VERSION_10_4_3 = 131;
    public static final int VERSION_10_6_2 = 134;
    public static final int VERSION_10_6_4 = 136;

    /**
     * Upper bound of the upgrade loop, and the number of the last step method that runs. Raising
     * it needs a matching upgradeToVersion_N method for every new number up to the new value, or
     * upgrade() throws when it reaches the first missing one.
     */
    public static final int CURRENT_DATABASE_VERSION = VERSION_10_6_4;

    /**
     * Equals the number of the lowest step method, 85. This helper has no step below that.
     */
    public static final int MINIMUM_VERSION = VERSION_5_8_2;

    /**
     * Joined with a step number to build the reflective method name: step 118 looks up
     * "upgradeToVersion_118".
     */
    private static final String UPGRADE_ROUTINE_PREFIX = "upgradeToVersion_";

    public static final String ERROR_MSG = "Please write the upgrade routine for " +
            "version:";

    /**
     * Used only to reach app preferences in steps 86 and 97.
     */
    @NonNull
    private final Context mContext;

    /**
     * Account whose database is being upgraded. Steps read its validity, business id and business
     * context, and set flags on it.
     */
    @NonNull
    private final AppAccount mAccount;

    public EvernoteDatabaseUpgradeHelper(@NonNull final Context context, @NonNull final AppAccount account) {
        mContext = context;
        mAccount = account;
    }

    /**
     * Runs every step from oldVersion through CURRENT_DATABASE_VERSION inclusive, including the
     * step numbered oldVersion itself. For example, oldVersion 134 runs steps 134, 135 and 136.
     * The method is synchronized, so a single helper instance never runs two upgrades at once.
     */
    public synchronized void upgrade(SQLiteDatabase database, int oldVersion) {
        for (int i = oldVersion; i <= CURRENT_DATABASE_VERSION; i++) {
            LOGGER.debug("upgrading to version:" + i);
            try {
                // getDeclaredMethod finds private methods declared on this class, and the call
                // comes from inside the same class, so the private steps can be invoked. A number
                // with no matching method makes the lookup throw.
                Method upgradeMethod = EvernoteDatabaseUpgradeHelper.class.getDeclaredMethod
                        (UPGRADE_ROUTINE_PREFIX + i, SQLiteDatabase.class);
                upgradeMethod.invoke(this, database);
            } catch (Exception e) {
                // Any lookup failure, or any exception thrown by a step (which reflection wraps),
                // stops the loop here as an unchecked exception. Steps already finished keep their
                // committed transactions, so a later run can resume from a partly upgraded schema.
                throw new RuntimeException(e);
            }
            LOGGER.debug("upgraded to version:" + i);
        }
    }

    /**
     * First step: notes, then linked notes, changed inside one transaction so both commit or
     * neither does.
     */
    private void upgradeToVersion_85(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_85-5.8.2");
        db.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(db, VERSION_5_8_2);
            LinkedNotesTableUpgrade.upgrade(db, VERSION_5_8_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_86(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_86-5.8.3");

        // This preference is written outside the SQLite transaction, so it stays set even if the
        // table changes below roll back.
        Preferences.getPreferences(mContext).edit().putBoolean("BIZ_SYNC_UPGRADE_V_583", true).apply();

        db.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(db, VERSION_5_8_3);
            LinkedNotesTableUpgrade.upgrade(db, VERSION_5_8_3);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_8_3);
            SyncStateTableUpgrade.upgrade(db, VERSION_5_8_3);
            LinkedTagsTableUpgrade.upgrade(db, VERSION_5_8_3);
            // get the usn for the biz account
            int businessUSN = 0;
            Cursor c = null;
            if (mAccount.isValid()) {
                LOGGER.debug("accountInfo not null, fetching business notebooks");
                try {
                    // Rows are ordered by usn ascending, so moveToFirst picks the lowest usn among
                    // this business's linked notebooks. For example, usns 40, 12 and 33 yield 12.
                    c = db.query("linked_notebooks", new String[]{"usn"}, "business_id=?", new String[]{String.valueOf(mAccount.info().getBusinessId())}, null, null, "usn");
                    if (c != null && c.moveToFirst()) {
                        businessUSN = c.getInt(0);
                        LOGGER.debug("fetched business usn == " + businessUSN);
                    }
                } finally {
                    if (c != null) c.close();
                }
            }

            ContentValues values = new ContentValues();
            values.put("business_usn", businessUSN);

            // A null where clause updates every row of usn_state.
            db.update("usn_state", values, null, null);

            UserInfoTableUpgrade.upgrade(db, VERSION_5_8_3);
            SharedNotebookTableUpgrade.upgrade(db, VERSION_5_8_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_87(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_87-5.9 Beta 2");
        db.beginTransaction();
        try {
            // IF NOT EXISTS makes each index creation a no-op when the index is already present,
            // so running this step twice does not fail.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON notes (city);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON notes (state);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON notes (country);");

            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_city ON linked_notes (city);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_state ON linked_notes (state);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_country ON linked_notes (country);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_tags_table_linked_notebook_guid ON linked_tags_table ("
                    + "linked_notebook_guid);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_88(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 / 5.8.4 ");
        db.beginTransaction();
        try {
            // The literal 88 equals VERSION_5_9_BETA_3.
            NotesTableUpgrade.upgrade(db, 88);
            LinkedNotesTableUpgrade.upgrade(db, 88);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_89(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_88-5.9 Beta 4");
        db.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 upgrading notebooks");
            NotebooksTableUpgrade.upgrade(db, 89);
            LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 upgrading linked_notebooks");
            RemoteNotebooksTableUpgrade.upgrade(db, 89);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Declares a checked exception; upgrade() reaches it through reflection, which wraps whatever
     * it throws.
     */
    private void upgradeToVersion_90(SQLiteDatabase db) throws Exception {
        LOGGER.debug("upgradeToVersion_90-5.9.0");
        db.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion_90-5.9.0 upgrading user info");
            UserInfoTableUpgrade.upgrade(db, 90);
            LOGGER.debug("upgradeToVersion_90-5.9.0 upgrading shared notebooks");
            SharedNotebookTableUpgrade.upgrade(db, 90);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.debug("Upgrade to version 90 failed!!!!!!!!!!");
            LOGGER.debug(e.toString());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_91(SQLiteDatabase db) throws Exception {
        // From here on, most steps open the transaction inside the try, and endTransaction in
        // finally commits only when setTransactionSuccessful has been called.
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_91 upgrading linked notebooks");
            RemoteNotebooksTableUpgrade.upgrade(db, 91);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v91", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_92(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_92 upgrading linked notebooks");
            RemoteNotebooksTableUpgrade.upgrade(db, 92);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v92", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_93(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_93 upgrading search history");
            SearchHistoryTableUpgrade.upgrade(db, 93);
            SearchDefinitionsTableUpgrade.upgrade(db, 93);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("Failed upgrading to v93", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_94(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_94 upgrading linked notebooks");
            RemoteNotebooksTableUpgrade.upgrade(db, 94);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v94", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_95(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_95 upgrading linked notebooks");
            RemoteNotebooksTableUpgrade.upgrade(db, 95);
            db.setTransactionSuccessful();
            // Only a log line follows the successful mark. No sync work is started in this step.
            LOGGER.debug("upgradeToVersion_95:SYNC_BUSINESS_NOTEBOOKS");
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v95", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_96(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_96 upgrading notebooks");
            NotebooksTableUpgrade.upgrade(db, 96);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v96", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_97(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_97 creating messaging tables");
            // Creates the messaging tables, then alters sync state, notes and linked notes, all in
            // one transaction, so a failure in any of them leaves none of these changes.
            IdentitiesTableUpgrade.createTable(db, 97);
            MessageAttachmentsTableUpgrade.createTable(db, 97);
            MessagesTableUpgrade.createTable(db, 97);
            MessageThreadParticipantsTableUpgrade.createTable(db, 97);
            MessageThreadsTableUpgrade.createTable(db, 97);
            OutboundMessageThreadsTableUpgrade.createTable(db, 97);
            OutboundMessagesTableUpgrade.createTable(db, 97);
            OutboundMessageAttachmentsTableUpgrade.createTable(db, 97);
            OutboundThreadContactsTableUpgrade.createTable(db, 97);
            UserProfileTableUpgrade.createTable(db, 97);
            SharedNotesTableUpgrade.createTable(db, 97);

            SyncStateTableUpgrade.upgrade(db, 97);
            NotesTableUpgrade.upgrade(db, 97);
            LinkedNotesTableUpgrade.upgrade(db, 97);

            // Flag the note restrictions to be filled in again
            Preferences.getPreferences(mContext).edit().putBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", true).apply();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v97", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_98(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_98 updating outbound messaging tables for failures");
            // Three outbound messaging tables change together; a failure in any one rolls back the
            // others.
            OutboundMessageThreadsTableUpgrade.upgrade(db, 98);
            OutboundMessagesTableUpgrade.upgrade(db, 98);
            OutboundThreadContactsTableUpgrade.upgrade(db, 98);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v98", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_99(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.debug("upgradeToVersion_99 updating outbound messaging tables for failures");
            MessagesTableUpgrade.upgrade(db, 99);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v99", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Intentionally empty so the reflective loop finds a method for number 100 and moves on.
     */
    private void upgradeToVersion_100(SQLiteDatabase db) {

    }


    private void upgradeToVersion_101(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_101: Removing notebook owner info from SharedNotebookTable");
            db.beginTransaction();
            // Single-table change to shared notebooks, committed on its own.
            SharedNotebookTableUpgrade.upgrade(db, 101);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_102(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_102: Invalidating RemoteNotebooksTable contacts for re-sync");
            db.beginTransaction();
            // With no WHERE clause, every linked notebook row gets user_last_updated reset to 0.
            db.execSQL("UPDATE linked_notebooks SET user_last_updated = 0");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_103(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_103: Rename SharedNotebookTable.LINKED_NOTEBOOK_GUID TO NOTEBOOK_GUID");
            db.beginTransaction();
            // Second pass over the shared notebook table, separate from the change made at step
            // 101.
            SharedNotebookTableUpgrade.upgrade(db, 103);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_104(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // Passes VERSION_7_5_BETA_2, which is 104, the same number as this step.
            NotesTableUpgrade.upgrade(db, VERSION_7_5_BETA_2);
            LinkedNotesTableUpgrade.upgrade(db, VERSION_7_5_BETA_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_105(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_105: Work Chat 2.0");
            db.beginTransaction();
            // Changes four existing messaging tables and creates the two thread-change tables in
            // one transaction.
            MessageThreadsTableUpgrade.upgrade(db, VERSION_7_0_6);
            MessagesTableUpgrade.upgrade(db, VERSION_7_0_6);
            OutboundMessagesTableUpgrade.upgrade(db, VERSION_7_0_6);
            OutboundMessageThreadsTableUpgrade.upgrade(db, VERSION_7_0_6);
            MessageThreadChangesTableUpgrade.createTable(db, VERSION_7_0_6);
            OutboundMessageThreadChangesTableUpgrade.createTable(db, VERSION_7_0_6);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_106(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_106: Backfill Work Chat 2.0 constructs from service");
            // Runs without its own transaction, so the update commits on its own.
            wipeMaxEventId(db);
        } catch (Throwable t) {
            LOGGER.error("Failed to set max message event id for upgrade to 7.1", t);
            SystemUtils.reportException(t);
        }
    }

    private void upgradeToVersion_107(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_107: Work Chat 2.0 M3");
            db.beginTransaction();
            // Alters outbound messages and creates the outbound reshare recipients table together.
            OutboundMessagesTableUpgrade.upgrade(db, VERSION_7_2);
            OutboundReshareRecipientsTableUpgrade.createTable(db, VERSION_7_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_108(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_108: Added last photo updated");
            db.beginTransaction();
            // Works on the default account from Global rather than mAccount. Only an in-memory
            // cache is touched, so the transaction around it has no database changes to commit.
            Global.defaultAccount().avatars().invalidateInMemoryCache();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_109(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_109: Repair Identities Table");
            db.beginTransaction();
            // The identities repair and the event id reset share one transaction, so a failure in
            // either undoes both.
            IdentitiesTableUpgrade.upgrade(db, 108);
            wipeMaxEventId(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Resets msg_max_event_id to 0 in every usn_state row. It opens no transaction itself: step
     * 106 calls it bare, and step 109 calls it inside its own transaction.
     */
    private void wipeMaxEventId(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("msg_max_event_id", 0);
        db.update("usn_state", values, null, null);
    }

    private void upgradeToVersion_110(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_110: Notebook naming");
            db.beginTransaction();
            // Linked notebooks first, then the duplicate remote notebooks table, committed
            // together.
            RemoteNotebooksTableUpgrade.upgrade(db, 110);
            DuplicateRemoteNotebooksTableUpgrade.upgrade(db, 110);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_111(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_111: Gnome");
            db.beginTransaction();
            NotesTableUpgrade.upgrade(db, VERSION_7_8);
            NotebooksTableUpgrade.upgrade(db, VERSION_7_8);

            // The inner catch swallows any failure of the size recomputation. The notes and
            // notebooks table changes above still reach setTransactionSuccessful and commit.
            try {
                MiscUpgrade.recomputeNoteSizesWithLocalValues(db, mAccount);
            } catch (Throwable t) {
                LOGGER.error("Consume failure of non-critical upgrade path", t);
                SystemUtils.reportException(t);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_112(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_112: offline notebooks improvements");
            db.beginTransaction();
            // Linked notebooks and notebooks are changed together for this step.
            RemoteNotebooksTableUpgrade.upgrade(db, 112);
            NotebooksTableUpgrade.upgrade(db, 112);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_113(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_113: set meta data sync as default for linked/biz notes");
            db.beginTransaction();
            //migrate linked notebooks
            db.execSQL("UPDATE linked_notebooks SET sync_mode=? WHERE sync_mode=? OR sync_mode=?", new String[]{
                    String.valueOf(SyncMode.META.getValue()),
                    String.valueOf(SyncMode.NONE.getValue()),
                    String.valueOf(SyncMode.NEVER.getValue())
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_114(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_114: add is_business field to saved_searches table");
            db.beginTransaction();
            // Adds the business field to saved searches before the account flag is touched.
            SavedSearchesTableUpgrade.upgrade(db, 114);
            db.setTransactionSuccessful();
            // The flag is set only for a valid account, after the table change is marked
            // successful but before endTransaction commits it.
            if (mAccount.isValid()) {
                mAccount.info().setFlag(AppAccountInfo.Flag.SYNC_SAVED_SEARCHES);
            }
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_115(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_115: add data loss report table");
            db.beginTransaction();
            // Passes VERSION_7_9_5, which is 115, the same number as this step.
            DataLossReportsTableUpgrade.upgrade(db, VERSION_7_9_5);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_116(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_116: add is_personal field to saved_searches table");
            db.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(db, 116);
            db.setTransactionSuccessful();
            // Same pattern as step 114: sets the saved-search sync flag on a valid account once
            // the column change is marked successful.
            if (mAccount.isValid()) {
                mAccount.info().setFlag(AppAccountInfo.Flag.SYNC_SAVED_SEARCHES);
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty method so the loop passes number 117; it pairs with the VERSION_7_9_7_skip constant.
     */
    private void upgradeToVersion_117(SQLiteDatabase db) {
    }

    private void upgradeToVersion_118(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_118: Speed up and fix note queries and notebook queries");
        try {
            db.beginTransaction();
            // Five table upgrades run in one transaction; if any throws, all five roll back.
            StringGroupingLookupTableUpgrade.upgrade(db, VERSION_7_9_7);

            NotesTableUpgrade.upgrade(db, VERSION_7_9_7);
            LinkedNotesTableUpgrade.upgrade(db, VERSION_7_9_7);
            NotebooksTableUpgrade.upgrade(db, VERSION_7_9_7);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_9_7);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_119(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_119: add shard id to notes table for unjoined, accessible notes");
        try {
            db.beginTransaction();

            // Only the notes table changes here; linked notes are left as they are.
            NotesTableUpgrade.upgrade(db, VERSION_7_9_9);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_120(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_120: remove cached public url notes so new logic will fill them in on next open");
        try {
            db.beginTransaction();

            // Delegates to the notes table upgrade with 120, the same number as this step.
            NotesTableUpgrade.upgrade(db, VERSION_7_9_9_1);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_121(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_121: Support upload of notes without holding on to draft lock");
        try {
            db.beginTransaction();

            // Creates the upload state table, then adds triggers to notes and linked notes, all in
            // one transaction.
            UploadStateTableUpgrade.createTable(db, VERSION_7_13);

            NotesTableUpgrade.addTriggers(db, VERSION_7_13);
            LinkedNotesTableUpgrade.addTriggers(db, VERSION_7_13);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_122(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_122: spaces alpha");
        try {
            db.beginTransaction();

            // Six table upgrades run first. The block below then works on the upgraded
            // remote_notebooks and duplicate_remote_notebooks tables in the same transaction.
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0);
            WorkspaceToNotebookTableUpgrade.upgrade(db, VERSION_8_0);
            DuplicateRemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            NotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            SyncStateTableUpgrade.upgrade(db, VERSION_8_0);

            // Runs only for a valid account in business context. For a personal-only account the
            // schema changes above still commit.
            if (mAccount.isValid() && mAccount.isBusinessContext()) {
                ContentValues values = new ContentValues();
                values.put("remote_source", 1);
                String where = "business_id=?";
                String[] whereArgs = new String[]{String.valueOf(mAccount.info().getBusinessId())};
                // Marks every remote notebook with this account's business id as remote_source 1.
                db.update("remote_notebooks", values, where, whereArgs);
                where = "notebook_guid in (select notebook_guid from remote_notebooks where business_id=?)";
                db.delete("duplicate_remote_notebooks", where, whereArgs);
                // Backfill is scheduled with the open database while this transaction is still
                // uncommitted.
                SyncClient.Companion.scheduleBusinessBackfill(mAccount, db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_123(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_123: spaces phase 2");
        try {
            db.beginTransaction();

            WorkspacesTableUpgrade.upgrade(db, 123);
            // This createTable call takes no step number, unlike the other table helpers.
            WorkspaceMembershipTableUpgrade.createTable(db);
            RemoteNotebooksTableUpgrade.upgrade(db, 123);

            // Schedules a business backfill only when the account has a positive business id.
            setupBackfill(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_124(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_124: spaces notebook restrictions");
        try {
            db.beginTransaction();

            // Workspaces is upgraded again with step number 124, separate from the change at 123,
            // and backfill is requested again.
            WorkspacesTableUpgrade.upgrade(db, 124);

            setupBackfill(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_125(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_125: create / edit spaces");
        try {
            db.beginTransaction();

            // Single-table change to workspaces at step 125.
            WorkspacesTableUpgrade.upgrade(db, 125);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_126(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_126: create / edit spaces");
        try {
            db.beginTransaction();

            // Only linked notes change at step 126.
            LinkedNotesTableUpgrade.upgrade(db, 126);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty step like 117: no table changes at this number, so upgrade() passes through it.
     */
    private void upgradeToVersion_127(SQLiteDatabase db) {
    }

    private void upgradeToVersion_128(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_128: create / edit web socket table");
        try {
            db.beginTransaction();

            // The web socket table helper is a singleton object reached through INSTANCE.
            WebSocketTableUpgrade.INSTANCE.upgrade(db, 128);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty step like 117: no table changes at this number, so upgrade() passes through it.
     */
    private void upgradeToVersion_129(SQLiteDatabase db) {
    }

    private void upgradeToVersion_130(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_129: edit notebook table & create cooperation space tables.");
        try {
            db.beginTransaction();

            // The notebooks table change and the four cospace table setups share one transaction,
            // so all five commit or roll back together.
            NotebooksTableUpgrade.upgrade(db, 130);

            // cospace
            CoSpaceTableUpgrade.upgradeTable(db, 130);
            CoSpaceNotebookTableUpgrade.upgradeTable(db, 130);
            CoSpaceNoteTableUpgrade.upgradeTable(db, 130);
            CoSpaceMemberTableUpgrade.upgradeTable(db, 130);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Empty steps like 117: no table changes at these numbers, so upgrade() passes through them.
    private void upgradeToVersion_131(SQLiteDatabase db) {
    }

    private void upgradeToVersion_132(SQLiteDatabase db) {
    }

    private void upgradeToVersion_133(SQLiteDatabase db) {
    }

    /**
     * Does nothing for an invalid account or a business id of 0 or below. For example, business id
     * 0 schedules nothing, while 7 schedules a backfill. Steps 123 and 124 call it inside their
     * open transaction.
     */
    private void setupBackfill(SQLiteDatabase db) {
        if (mAccount.isValid()) {
            if (mAccount.info().getBusinessId() > 0) {
                SyncClient.scheduleBusinessBackfill(mAccount, db);
            }
        }
    }

    private void upgradeToVersion_134(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            // Notes and linked notes are upgraded together as step 134, the target of
            // VERSION_10_6_2.
            NotesTableUpgrade.upgrade(db, 134);
            LinkedNotesTableUpgrade.upgrade(db, 134);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Empty steps like 117: no table changes at these numbers, so upgrade() passes through them.
    private void upgradeToVersion_135(SQLiteDatabase db) {
    }

    /**
     * Equals CURRENT_DATABASE_VERSION, so it is the last method upgrade() calls. A database
     * already at 136 still runs this empty step once.
     */
    private void upgradeToVersion_136(SQLiteDatabase db) {
    }


}
