/*
 * Creates and upgrades the SQLite "identities" table, with one row per identity_id. The private
 * createTable can build the layouts for versions 97, 100, 105, 108 and 136, and any other version
 * throws. Version 100 adds blocked_timestamp, 105 adds event_id (default 0), 108 adds
 * photo_last_updated, and 136 matches 108. upgrade builds "identities_new" in the old version's
 * layout, empties it and passes it to migrateRows. It then drops "identities" and renames the new
 * table into its place. migrateRows accepts only 108 and copies no rows.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class IdentitiesTableUpgrade {

    private static final String TABLE_NAME = "identities";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        final String tempTableName = "identities_new";
        // The old version must have a layout here. For 97, 100 or 105 this succeeds, but
        // migrateRows then throws, leaving "identities_new" in place and "identities" untouched.
        createTable(db, tempTableName, oldVersion);
        // A temp table left from an earlier attempt survives CREATE TABLE IF NOT EXISTS, so its
        // rows are cleared here.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);

        // migrateRows inserts nothing, so after the rename "identities" holds no rows.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Builds the table under its real name in the layout of a given version, for callers that need
     * an older layout. Unknown versions throw just as in the private overload.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 97) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("identity_id").append(" INTEGER PRIMARY KEY,");
            sql.append("contact_id").append(" TEXT,");
            sql.append("name").append(" TEXT,");
            sql.append("contact_type").append(" INTEGER,");
            sql.append("photo_url").append(" TEXT,");
            sql.append("user_id").append(" INTEGER,");
            sql.append("deactivated").append(" INTEGER,");
            sql.append("same_business").append(" INTEGER,");
            sql.append("blocked").append(" INTEGER");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 100) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("identity_id").append(" INTEGER PRIMARY KEY,");
            sql.append("contact_id").append(" TEXT,");
            sql.append("name").append(" TEXT,");
            sql.append("contact_type").append(" INTEGER,");
            sql.append("photo_url").append(" TEXT,");
            sql.append("user_id").append(" INTEGER,");
            sql.append("deactivated").append(" INTEGER,");
            sql.append("same_business").append(" INTEGER,");
            sql.append("blocked_timestamp").append(" INTEGER,");
            sql.append("blocked").append(" INTEGER");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 105) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("identity_id").append(" INTEGER PRIMARY KEY,");
            sql.append("contact_id").append(" TEXT,");
            sql.append("name").append(" TEXT,");
            sql.append("contact_type").append(" INTEGER,");
            sql.append("photo_url").append(" TEXT,");
            sql.append("user_id").append(" INTEGER,");
            sql.append("deactivated").append(" INTEGER,");
            sql.append("same_business").append(" INTEGER,");
            sql.append("blocked_timestamp").append(" INTEGER,");
            sql.append("event_id").append(" INTEGER DEFAULT 0,");
            sql.append("blocked").append(" INTEGER");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 108) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("identity_id").append(" INTEGER PRIMARY KEY,");
            sql.append("contact_id").append(" TEXT,");
            sql.append("name").append(" TEXT,");
            sql.append("contact_type").append(" INTEGER,");
            sql.append("photo_url").append(" TEXT,");
            sql.append("photo_last_updated").append(" INTEGER,");
            sql.append("user_id").append(" INTEGER,");
            sql.append("deactivated").append(" INTEGER,");
            sql.append("same_business").append(" INTEGER,");
            sql.append("blocked_timestamp").append(" INTEGER,");
            sql.append("event_id").append(" INTEGER DEFAULT 0,");
            sql.append("blocked").append(" INTEGER");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 136) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("identity_id").append(" INTEGER PRIMARY KEY,");
            sql.append("contact_id").append(" TEXT,");
            sql.append("name").append(" TEXT,");
            sql.append("contact_type").append(" INTEGER,");
            sql.append("photo_url").append(" TEXT,");
            sql.append("photo_last_updated").append(" INTEGER,");
            sql.append("user_id").append(" INTEGER,");
            sql.append("deactivated").append(" INTEGER,");
            sql.append("same_business").append(" INTEGER,");
            sql.append("blocked_timestamp").append(" INTEGER,");
            sql.append("event_id").append(" INTEGER DEFAULT 0,");
            sql.append("blocked").append(" INTEGER");
            sql.append(");");

            db.execSQL(sql.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Only version 108 passes, and it inserts no rows because 108 already has the final layout.
     * Every other version throws, which aborts upgrade before the live table is dropped.
     */
    private static void migrateRows(SQLiteDatabase db, String tempTablename, int oldVersion) {
        if (oldVersion == 108) {
            // Still the latest
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

}
