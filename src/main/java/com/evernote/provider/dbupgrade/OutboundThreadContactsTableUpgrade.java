/*
 * Rebuilds the outbound_thread_contacts table for a schema version and copies its rows. upgrade
 * creates a "_new" side table in that version's layout and empties it. It then fills the side
 * table from the live table with migrateRows, drops the live table and renames the side table over
 * it. Layouts exist for versions 97, 98 and 136, with 98 and 136 identical, but rows can be
 * migrated only at version 98.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundThreadContactsTableUpgrade {
    private static final String TABLE_NAME = "outbound_thread_contacts";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    /**
     * The INSERT has no column list, so the SELECT's seven columns must match the version 98
     * layout in order, with fail_type set to 0. Any other version throws here, before upgrade
     * drops the live table.
     */
    private static void migrateRows(SQLiteDatabase db, String CURRENT_TABLE_NAME, int currentVersion) {
        if (currentVersion != 98) {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
        db.execSQL("INSERT INTO " + CURRENT_TABLE_NAME + " SELECT id, outbound_thread_id, contact_id, "
                + "name, contact_type, photo_url, 0 AS fail_type FROM " + TABLE_NAME + ";");
    }

    public static void upgrade(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, "outbound_thread_contacts_new", currentVersion);
        // Clears rows left in a side table that CREATE TABLE IF NOT EXISTS reused, so copied ids
        // cannot clash with them.
        db.execSQL("DELETE FROM outbound_thread_contacts_new;");
        migrateRows(db, "outbound_thread_contacts_new", currentVersion);
        // The drop must come before the rename so the name outbound_thread_contacts is free.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        StringBuilder alterSql = new StringBuilder();
        alterSql.append("ALTER TABLE ");
        alterSql.append("outbound_thread_contacts_new");
        alterSql.append(" RENAME TO ");
        alterSql.append(TABLE_NAME);
        db.execSQL(alterSql.toString());
    }

    public static void createTable(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }

    /**
     * The parameter TABLE_NAME hides the field, which lets upgrade build the side table through
     * the same branches. Version 97 lacks fail_type, and any version other than 97, 98 or 136
     * throws.
     */
    private static void createTable(SQLiteDatabase db, String TABLE_NAME, int currentVersion) throws SQLException {
        if (currentVersion == 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "outbound_thread_id INTEGER NOT NULL,contact_id TEXT,"
                    + "name TEXT,contact_type INTEGER,"
                    + "photo_url TEXT,fail_type INTEGER DEFAULT 0);");
            return;
        }
        if (currentVersion == 98) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "outbound_thread_id INTEGER NOT NULL,contact_id TEXT,"
                    + "name TEXT,contact_type INTEGER,"
                    + "photo_url TEXT,fail_type INTEGER DEFAULT 0);");
        } else {
            if (currentVersion != 97) {
                throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "outbound_thread_id INTEGER NOT NULL,contact_id TEXT,"
                    + "name TEXT,contact_type INTEGER,"
                    + "photo_url TEXT);");
        }
    }
}
