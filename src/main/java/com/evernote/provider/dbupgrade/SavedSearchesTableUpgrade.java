/*
 * Creates and rebuilds the saved_searches table across schema versions. createTable(db) builds the
 * current layout by passing 136. upgrade builds saved_searches_new with the layout for the given
 * version, copies rows into it through migrateRows, then drops saved_searches and renames the new
 * table over it. Each copy lists only the columns the older table had, and the remaining columns
 * take their defaults.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedSearchesTableUpgrade {

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "saved_searches", 136);
    }

    /**
     * Only versions 114 and 116 have a copy statement. Any other version throws before upgrade
     * reaches the DROP, so the old saved_searches is left in place. For 114 the new table's
     * is_business column is filled by its default of 0.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        switch (version) {
            case 114:
                db.execSQL("INSERT INTO " + tableName + "("
                        + "guid" + ", " + "name" + ", "
                        + "query" + ", " + "format" + ", "
                        + "usn" + ", " + "dirty" + ") SELECT "
                        + "guid" + ", " + "name" + ", "
                        + "query" + ", " + "format" + ", "
                        + "usn" + ", " + "dirty" + " FROM " + "saved_searches");
                break;
            // Version 116 also carries is_business across. The new table has
            // is_personal_linked_notebooks and is_include_account because 116 passes the >= 116
            // test, and both columns get 0.
            case 116:
                db.execSQL("INSERT INTO " + tableName + "("
                        + "guid" + ", " + "name" + ", "
                        + "query" + ", " + "format" + ", "
                        + "usn" + ", " + "dirty" + ", "
                        + "is_business" + ") SELECT " + "guid" + ", "
                        + "name" + ", " + "query" + ", "
                        + "format" + ", " + "usn" + ", "
                        + "dirty" + ", " + "is_business" + " FROM "
                        + "saved_searches");
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, "saved_searches_new", version);
        // Clears any rows a leftover saved_searches_new still holds, so the INSERT ... SELECT
        // cannot collide with stale guid primary keys.
        db.execSQL("DELETE FROM saved_searches_new;");
        migrateRows(db, "saved_searches_new", version);
        db.execSQL("DROP TABLE saved_searches");
        db.execSQL("ALTER TABLE saved_searches_new RENAME TO saved_searches");
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        // Versions are compared as thresholds, not exact values. For example, 136 and 116 get the
        // three-flag layout, 115 and 114 get the is_business layout, and anything below 114 gets
        // the base six columns.
        if (version >= 116) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid" + " VARCHAR(36) PRIMARY KEY,"
                    + "name" + " VARCHAR(100) NOT NULL," + "query" + " TEXT NOT NULL,"
                    + "format" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL,"
                    + "dirty" + " INTEGER NOT NULL," + "is_business" + " INTEGER NOT NULL DEFAULT 0,"
                    + "is_personal_linked_notebooks" + " INTEGER NOT NULL DEFAULT 0,"
                    + "is_include_account" + " INTEGER NOT NULL DEFAULT 0);");
        } else if (version >= 114) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid" + " VARCHAR(36) PRIMARY KEY,"
                    + "name" + " VARCHAR(100) NOT NULL," + "query" + " TEXT NOT NULL,"
                    + "format" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL,"
                    + "dirty" + " INTEGER NOT NULL,"
                    + "is_business" + " INTEGER NOT NULL DEFAULT 0);");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid" + " VARCHAR(36) PRIMARY KEY,"
                    + "name" + " VARCHAR(100) NOT NULL," + "query" + " TEXT NOT NULL,"
                    + "format" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL,"
                    + "dirty" + " INTEGER NOT NULL);");
        }
    }
}
