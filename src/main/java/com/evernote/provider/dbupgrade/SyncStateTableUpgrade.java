/*
 * Creates and migrates usn_state, a table of integer sync counters that holds a single row.
 * createTable on a fresh database builds the version 136 schema and inserts one all-zero row
 * inside one transaction. upgrade rebuilds the table in order: it creates usn_state_new with the
 * target version's schema, empties it, copies the rows from usn_state with any columns that
 * version adds set to 0, drops usn_state, and renames the new table. createTable knows versions
 * 86, 97, 122 and 136, but migrateRows knows only 86, 97 and 122, so upgrade throws for any other
 * version.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade {

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // The table and its seed row are committed together; if either step throws, endTransaction
        // rolls both back.
        database.beginTransaction();
        try {
            createTable(database, "usn_state", 136);
            initTable(database, "usn_state", 136);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the single starting row with zero counters. Version 86 sets two columns and version
     * 136 sets three; any other version inserts nothing.
     */
    private static void initTable(SQLiteDatabase database, String tableName, int version) {
        switch (version) {
            case 86:
                ContentValues contentValues = new ContentValues();
                contentValues.put("usn", 0);
                contentValues.put("business_usn", 0);
                database.insert(tableName, null, contentValues);
                return;
            // initial_update_count and is_backfilling_business are left out here and take their
            // DEFAULT 0 from the version 136 schema.
            case 136:
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("usn", 0);
                contentValues2.put("business_usn", 0);
                contentValues2.put("msg_max_event_id", 0);
                database.insert(tableName, null, contentValues2);
                return;
            default:
                return;
        }
    }

    /**
     * Each INSERT ... SELECT is positional, so the selected columns must match the new table's
     * column order. At 97 the SELECT gives usn, business_usn and 0, which fills the three columns
     * created for 97.
     */
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version != 86) {
            switch (version) {
                case 97:
                    database.execSQL("INSERT INTO " + tableName + " SELECT "
                            + "usn" + ", "
                            + "business_usn" + ", 0 AS "
                            + "msg_max_event_id" + " FROM "
                            + "usn_state");
                    return;
                case 122:
                    // At 122 the existing three counters are copied and the two new columns are
                    // filled with 0, giving the five columns created for 122.
                    database.execSQL("INSERT INTO " + tableName + " SELECT "
                            + "usn" + ", "
                            + "business_usn" + ", "
                            + "msg_max_event_id" + ", 0 AS "
                            + "initial_update_count" + ", 0 AS "
                            + "is_backfilling_business" + " FROM "
                            + "usn_state");
                    return;
                default:
                    // Version 136 also lands here, so upgrade cannot target 136.
                    throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
        } else {
            // At 86 only usn is read from the old table, and business_usn starts at 0.
            database.execSQL("INSERT INTO " + tableName + " SELECT "
                    + "usn" + ", 0 AS "
                    + "business_usn" + " FROM "
                    + "usn_state");
        }
    }

    public static void upgrade(SQLiteDatabase database, int currVersion) throws SQLException {
        // The new table is filled from usn_state, so usn_state must still exist until migrateRows
        // has run.
        createTable(database, "usn_state_new", currVersion);
        // IF NOT EXISTS keeps a leftover usn_state_new with its rows, so it is emptied before
        // copying to avoid a second counter row.
        database.execSQL("DELETE FROM usn_state_new;");
        migrateRows(database, "usn_state_new", currVersion);
        database.execSQL("DROP TABLE " + "usn_state");
        database.execSQL("ALTER TABLE usn_state_new RENAME TO usn_state");
    }

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        // The 136 schema is identical to the 122 schema.
        if (version == 136) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "usn" + " INTEGER DEFAULT 0,"
                    + "business_usn" + " INTEGER DEFAULT 0,"
                    + "msg_max_event_id" + " INTEGER DEFAULT 0,"
                    + "initial_update_count" + " INTEGER DEFAULT 0,"
                    + "is_backfilling_business" + " INTEGER DEFAULT 0);");
        } else if (version != 86) {
            switch (version) {
                case 97:
                    // These columns are NOT NULL with no defaults, so every insert at 97 must
                    // supply all three, as migrateRows does.
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                            + "usn" + " INTEGER NOT NULL,"
                            + "business_usn" + " INTEGER NOT NULL,"
                            + "msg_max_event_id" + " INTEGER NOT NULL);");
                    return;
                case 122:
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                            + "usn" + " INTEGER DEFAULT 0,"
                            + "business_usn" + " INTEGER DEFAULT 0,"
                            + "msg_max_event_id" + " INTEGER DEFAULT 0,"
                            + "initial_update_count" + " INTEGER DEFAULT 0,"
                            + "is_backfilling_business" + " INTEGER DEFAULT 0);");
                    return;
                default:
                    throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
        } else {
            // Version 86 has only the two counters, and both are required.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "usn" + " INTEGER NOT NULL,"
                    + "business_usn" + " INTEGER NOT NULL);");
        }
    }
}
