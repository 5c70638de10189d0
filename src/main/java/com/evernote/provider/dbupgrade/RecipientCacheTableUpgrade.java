/*
 * Creates the recipient_cache table, one row per id with source, external id, formatted name,
 * extra text and photo URL, and rebuilds it for a schema version. Both public createTable
 * overloads and upgrade go through the private createTable, which emits DDL only when version is
 * 1. upgrade builds recipient_cache_new, clears it, runs migrateRows, then drops the old table and
 * renames the new one into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecipientCacheTableUpgrade {
    private static final String TABLE_NAME = "recipient_cache";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 1);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // IF NOT EXISTS lets a leftover recipient_cache_new be reused, so the DELETE that follows
        // empties it before any rows are copied.
        createTable(db, "recipient_cache_new", version);
        db.execSQL("DELETE FROM recipient_cache_new;");
        migrateRows(db, "recipient_cache_new", version);
        db.execSQL("DROP TABLE recipient_cache");
        db.execSQL("ALTER TABLE recipient_cache_new RENAME TO recipient_cache");
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String table, int version) throws SQLException {
        if (version == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + "id" + " INTEGER PRIMARY KEY, "
                    + "source" + " TEXT, "
                    + "external_id" + " TEXT, "
                    + "formatted_name" + " TEXT, "
                    + "extra" + " TEXT, "
                    + "photo_url" + " TEXT);");
        } else if (version == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + "id" + " INTEGER PRIMARY KEY, "
                    + "source" + " TEXT, "
                    + "external_id" + " TEXT, "
                    + "formatted_name" + " TEXT, "
                    + "extra" + " TEXT, "
                    + "photo_url" + " TEXT);");
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
    }
}
