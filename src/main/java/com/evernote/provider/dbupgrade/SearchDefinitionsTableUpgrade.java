/*
 * Creates and rebuilds the search_definitions table, which stores search grammar, words, type,
 * linked notebook guid and usn under an autoincrement _id. createTable(db) creates the current
 * layout through version 136. upgrade acts only for version 93: it builds search_definitions_new,
 * clears it, copies rows through migrateRows, drops the old table and renames the new one into
 * place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.arch.log.compat.Logger;

public class SearchDefinitionsTableUpgrade {

    public static final Logger LOGGER = Logger.getLogger(SearchDefinitionsTableUpgrade.class);

    /**
     * This uses the 136 branch, whose CREATE TABLE has no IF NOT EXISTS, so SQLite raises an error
     * if search_definitions already exists.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "search_definitions", 136);
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        switch (version) {
            // The copy leaves out _id and is_business, so the rows get fresh autoincrement ids and
            // an is_business of 0.
            case 93:
                db.execSQL("INSERT INTO " + tableName + "("
                        + "grammar" + ", " + "words" + ", "
                        + "type" + ", " + "linked_notebook_guid" + ", "
                        + "usn" + ") SELECT "
                        + "grammar" + ", " + "words" + ", "
                        + "type" + ", " + "linked_notebook_guid" + ", "
                        + "usn" + " FROM " + "search_definitions");
                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // Versions other than 93 fall through the switch and change nothing, so this method never
        // reaches the default branch of migrateRows.
        switch (version) {
            case 93:
                createTable(db, "search_definitions_new", version);
                db.execSQL("DELETE FROM search_definitions_new;");
                migrateRows(db, "search_definitions_new", version);
                // The old table is dropped before the rename because ALTER TABLE ... RENAME TO
                // needs the target name to be free.
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("ALTER TABLE search_definitions_new RENAME TO search_definitions");
                break;
        }
    }

    /**
     * The 136 and 93 schemas are identical. Version 93 uses IF NOT EXISTS, so a search_definitions_new
     * already present is reused rather than failing CREATE. Other versions create nothing.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        if (version == 136) {
            db.execSQL("CREATE TABLE " + tableName + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "grammar" + " TEXT NOT NULL," + "words" + " TEXT,"
                    + "type" + " INTEGER NOT NULL DEFAULT 0," + "linked_notebook_guid" + " VARCHAR(36),"
                    + "usn" + " INTEGER NOT NULL,"
                    + "is_business" + " INTEGER NOT NULL DEFAULT 0);");
        } else if (version == 93) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "grammar" + " TEXT NOT NULL," + "words" + " TEXT,"
                    + "type" + " INTEGER NOT NULL DEFAULT 0," + "linked_notebook_guid" + " VARCHAR(36),"
                    + "usn" + " INTEGER NOT NULL,"
                    + "is_business" + " INTEGER NOT NULL DEFAULT 0);");
        }
    }
}
