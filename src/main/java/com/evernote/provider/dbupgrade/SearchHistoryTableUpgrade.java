/*
 * Creates and rebuilds the search_history table of past queries, each with an update time and an
 * is_business flag. createTable(db) creates the current layout through version 136. upgrade acts
 * only for version 93: it builds search_history_new, clears it, copies rows through migrateRows,
 * then drops the old table and renames the new one into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.arch.log.compat.Logger;

public class SearchHistoryTableUpgrade {

    public static final Logger LOGGER = Logger.getLogger(SearchHistoryTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "search_history", 136);
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        switch (version) {
            case 93:
                // Only query and updated are copied, so every migrated row gets an is_business of
                // 0. Under UNIQUE(query, is_business) ON CONFLICT REPLACE, two old rows with the
                // same query collapse into one row: the later insert replaces the earlier row,
                // including its _id.
                db.execSQL("INSERT INTO " + tableName + "("
                        + "query" + ", " + "updated" + ") SELECT "
                        + "query" + ", " + "updated" + " FROM "
                        + "search_history");
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // Any version other than 93 leaves the table untouched.
        switch (version) {
            case 93:
                createTable(db, "search_history_new", version);
                // Clears rows a reused search_history_new may hold, so that old and copied entries
                // are not mixed.
                db.execSQL("DELETE FROM search_history_new;");
                migrateRows(db, "search_history_new", version);
                db.execSQL("DROP TABLE search_history");
                db.execSQL("ALTER TABLE search_history_new RENAME TO search_history");
                break;
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        if (version == 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "query" + " TEXT NOT NULL," + "is_business" + " INTEGER DEFAULT 0,"
                    + "updated" + " INTEGER,UNIQUE (" + "query" + ","
                    + "is_business" + ") ON CONFLICT REPLACE);");
        } else if (version == 93) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "query" + " TEXT NOT NULL," + "is_business" + " INTEGER DEFAULT 0,"
                    + "updated" + " INTEGER,UNIQUE (" + "query" + ","
                    + "is_business" + ") ON CONFLICT REPLACE);");
        }
    }
}
