/*
 * Maintains the shared_nb table, which links a notebook guid to a user, across schema versions.
 * upgrade dispatches on the exact version: 86 creates the table keyed by user_id, 90 and 103
 * rebuild it through shared_nb_new and migrateRows, and 101 deletes the current account's own
 * rows. Other versions do nothing. createTable holds the layout for each version and, unlike
 * upgrade, throws for a version it does not know.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

public class SharedNotebookTableUpgrade {

    public static final Logger LOGGER = Logger.getLogger(SharedNotebookTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "shared_nb", 136);
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        switch (version) {
            case 90:
                // Version 90 replaces the text user_id with the rowid of the matching user_info
                // row, and the inner join drops any shared_nb row whose user_id has no user_info
                // entry. The INSERT has no column list, so the two selected values fill
                // linked_notebook_guid and user_row_id by position.
                db.execSQL("INSERT INTO " + tableName
                        + " SELECT snb.linked_notebook_guid, ui.rowid FROM shared_nb snb INNER JOIN user_info ui ON snb.user_id=ui.user_id");
                break;
            case 103:
                // SELECT * copies by position, so the old linked_notebook_guid values land in
                // notebook_guid. This depends on both tables having the same two columns in the
                // same order.
                db.execSQL("INSERT INTO " + tableName + " SELECT  * FROM shared_nb");
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        if (version == 86) {
            createTable(db, "shared_nb", version);
        } else if (version == 90) {
            createTable(db, "shared_nb_new", version);
            db.execSQL("DELETE FROM shared_nb_new;");
            migrateRows(db, "shared_nb_new", version);
            db.execSQL("DROP TABLE shared_nb");
            db.execSQL("ALTER TABLE shared_nb_new RENAME TO shared_nb");
        } else if (version == 101) {
            AppAccount account = Global.accountManager().getAccount();
            LOGGER.debug("accountInfo not null, removing rows from SharedNotebookTable with current user's rowId");
            // The shared_nb rows are found through the user's row id, so they are removed before
            // the matching user_info row. A row id of -1 skips both deletes.
            long userRowId = account.share().getRowIdForUserId(db, account.getUserId());
            if (userRowId != -1) {
                db.delete("shared_nb", "user_row_id = ?", new String[]{String.valueOf(userRowId)});
                db.delete("user_info", "user_id = ?", new String[]{String.valueOf(account.getUserId())});
            }
        } else if (version == 103) {
            createTable(db, "shared_nb_new", version);
            db.execSQL("DELETE FROM shared_nb_new;");
            migrateRows(db, "shared_nb_new", version);
            db.execSQL("DROP TABLE shared_nb");
            db.execSQL("ALTER TABLE shared_nb_new RENAME TO shared_nb");
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + " (linked_notebook_guid VARCHAR(36),user_id TEXT,PRIMARY KEY (linked_notebook_guid,user_id));");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON "
                    + tableName + " (linked_notebook_guid);");
        } else if (version == 90) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (linked_notebook_guid VARCHAR(36),"
                    + "user_row_id" + " TEXT,PRIMARY KEY (linked_notebook_guid,"
                    + "user_row_id" + "));");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON "
                    + tableName + " (linked_notebook_guid);");
        } else if (version == 103) {
            // Versions 103 and 136 produce the same layout, with the guid column named
            // notebook_guid and its index renamed to match.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "notebook_guid" + " VARCHAR(36),"
                    + "user_row_id" + " TEXT,PRIMARY KEY (" + "notebook_guid" + ","
                    + "user_row_id" + "));");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON "
                    + tableName + " (" + "notebook_guid" + ");");
        } else if (version == 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "notebook_guid" + " VARCHAR(36),"
                    + "user_row_id" + " TEXT,PRIMARY KEY (" + "notebook_guid" + ","
                    + "user_row_id" + "));");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON "
                    + tableName + " (" + "notebook_guid" + ");");
        } else {
            // This is reached, for example, by version 101, which upgrade handles without calling
            // createTable.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
