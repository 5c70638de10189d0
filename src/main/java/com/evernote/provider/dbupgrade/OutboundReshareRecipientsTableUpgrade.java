/*
 * Rebuilds the outbound_reshare_recipients table for a schema version without keeping any of its
 * rows. upgrade creates a "_new" side table, clears it, runs migrateRows (which inserts nothing),
 * drops the live table and renames the side table into place. As a result the table ends up empty.
 * Only versions 107 and 136 have layouts, and the two are identical; any other version throws.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundReshareRecipientsTableUpgrade {
    private static final String TABLE_NAME = "outbound_reshare_recipients";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    // No rows are carried over for this table.
    private static void migrateRows(SQLiteDatabase db, String CURRENT_TABLE_NAME, int currentVersion) {
    }

    public static void upgrade(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, "outbound_reshare_recipients_new", currentVersion);
        // Empties a side table that CREATE TABLE IF NOT EXISTS reused, since its leftover rows
        // would otherwise survive the rename.
        db.execSQL("DELETE FROM outbound_reshare_recipients_new;");
        migrateRows(db, "outbound_reshare_recipients_new", currentVersion);
        // An unsupported version has already thrown in createTable above, so the live table is
        // dropped only once the side table exists.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        StringBuilder alterSql = new StringBuilder();
        alterSql.append("ALTER TABLE ");
        alterSql.append("outbound_reshare_recipients_new");
        alterSql.append(" RENAME TO ");
        alterSql.append(TABLE_NAME);
        db.execSQL(alterSql.toString());
    }

    public static void createTable(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }

    /**
     * The parameter TABLE_NAME hides the field, so upgrade can pass the side table's name and
     * reuse these branches.
     */
    private static void createTable(SQLiteDatabase db, String TABLE_NAME, int currentVersion) throws SQLException {
        if (currentVersion == 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "thread_id INTEGER NOT NULL,contact_id TEXT,"
                    + "name TEXT,contact_type INTEGER,"
                    + "photo_url TEXT,identity_id INTEGER);");
            return;
        }
        if (currentVersion != 107) {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                + "thread_id INTEGER NOT NULL,contact_id TEXT,"
                + "name TEXT,contact_type INTEGER,"
                + "photo_url TEXT,identity_id INTEGER);");
    }
}
