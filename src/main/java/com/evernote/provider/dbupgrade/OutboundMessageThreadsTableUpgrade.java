/*
 * Rebuilds the outbound_message_threads table for a given schema version and copies its rows
 * across. upgrade first creates a side table with the "_new" suffix in that version's layout and
 * empties it. It then fills the side table from the live table with migrateRows, drops the live
 * table and renames the side table into its place. The private createTable picks a layout by exact
 * version number, and the public overloads build the live table at version 136 or at a version the
 * caller gives. Any version without a matching branch throws RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadsTableUpgrade {
    /**
     * Name of the live table, which migrateRows always reads from; inside the private createTable
     * a parameter of the same name hides it.
     */
    private static final String TABLE_NAME = "outbound_message_threads";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    /**
     * Each INSERT has no column list, so the SELECT must yield the columns of the layout
     * createTable built for the same version, in the same order. Only versions 98 and 105 are
     * handled; any other version throws before upgrade drops the live table.
     */
    private static void migrateRows(SQLiteDatabase db, String CURRENT_TABLE_NAME, int currentVersion) {
        // Example: a thread with three rows in outbound_thread_contacts gets group_thread 1, and
        // one with two rows gets 0.
        if (currentVersion == 105) {
            // A thread counts as a group thread when it has more than two contacts
            db.execSQL("INSERT INTO " + CURRENT_TABLE_NAME + " SELECT id,"
                    + "  (CASE WHEN (SELECT COUNT(*) FROM outbound_thread_contacts WHERE "
                    + "outbound_thread_contacts.outbound_thread_id=outbound_message_threads.id"
                    + ") > 2  THEN 1 ELSE 0 END) AS group_thread, fail_type FROM " + TABLE_NAME + ";");
            return;
        }
        if (currentVersion != 98) {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
        // Version 98's layout has only id and fail_type, so each copied row gets fail_type 0.
        db.execSQL("INSERT INTO " + CURRENT_TABLE_NAME + " SELECT id, 0 AS fail_type FROM " + TABLE_NAME + ";");
    }

    public static void upgrade(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, "outbound_message_threads_new", currentVersion);
        // CREATE TABLE IF NOT EXISTS keeps a leftover side table along with its rows, so this
        // delete makes the copy start empty and avoids clashes on id.
        db.execSQL("DELETE FROM outbound_message_threads_new;");
        migrateRows(db, "outbound_message_threads_new", currentVersion);
        // Dropping the live table first frees its name for the rename below.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        StringBuilder alterSql = new StringBuilder();
        alterSql.append("ALTER TABLE ");
        alterSql.append("outbound_message_threads_new");
        alterSql.append(" RENAME TO ");
        alterSql.append(TABLE_NAME);
        db.execSQL(alterSql.toString());
    }

    public static void createTable(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }

    /**
     * The parameter TABLE_NAME hides the field, so this builds whatever name is passed, which lets
     * upgrade create the side table. Versions 136 and 105 share one layout, 98 has no group_thread
     * column, and 97 has only id.
     */
    private static void createTable(SQLiteDatabase db, String TABLE_NAME, int currentVersion) throws SQLException {
        if (currentVersion == 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_thread INTEGER DEFAULT 0, fail_type INTEGER DEFAULT 0);");
            return;
        }
        if (currentVersion == 105) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_thread INTEGER DEFAULT 0, fail_type INTEGER DEFAULT 0);");
            return;
        }
        if (currentVersion != 98) {
            if (currentVersion != 97) {
                throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT);");
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "fail_type INTEGER DEFAULT 0);");
    }
}
