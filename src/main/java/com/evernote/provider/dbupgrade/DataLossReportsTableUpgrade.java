/*
 * Creates and rebuilds the SQLite table of data-loss reports, with one row per guid and an error
 * code that defaults to the unknown EDAM code. createTable(db) builds the version-136 layout
 * directly. Coming from version 115, upgrade only creates the table in the 115 layout. From any
 * other version it builds "data_loss_reports_new" in the old version's layout, empties it and
 * calls migrateRows, which copies no rows. It then drops the live table and renames the new one
 * into its place. The 115 and 136 layouts are identical, and any other version throws.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.edam.error.EDAMErrorCode;

public final class DataLossReportsTableUpgrade {

    private static final String TABLE_NAME = "data_loss_reports";

    /**
     * Schema version at which the table first appears; an upgrade from it creates the table
     * instead of rebuilding one.
     */
    private static final int FIRST_CREATED_VERSION = 115;

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        if (oldVersion != FIRST_CREATED_VERSION) {
            final String tempTableName = "data_loss_reports_new";
            createTable(db, tempTableName, oldVersion);
            // CREATE TABLE IF NOT EXISTS keeps a leftover temp table with its rows, so the table
            // is emptied before migrateRows runs.
            db.execSQL("DELETE FROM " + tempTableName + ";");
            migrateRows(db, tempTableName, oldVersion);

            // The live table has to be dropped before the rename, because renaming onto a name
            // that is already taken fails.
            db.execSQL("DROP TABLE " + "data_loss_reports");
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "data_loss_reports");
        } else {
            createTable(db, TABLE_NAME, oldVersion);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == FIRST_CREATED_VERSION) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sql.append("error_code").append(" INTEGER DEFAULT ").append(EDAMErrorCode.UNKNOWN.getValue()).append(",");
            sql.append("param").append(" TEXT,");
            sql.append("do_not_prompt_user").append(" INTEGER DEFAULT 0");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 136) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sql.append("error_code").append(" INTEGER DEFAULT ").append(EDAMErrorCode.UNKNOWN.getValue()).append(",");
            sql.append("param").append(" TEXT,");
            sql.append("do_not_prompt_user").append(" INTEGER DEFAULT 0");
            sql.append(");");

            db.execSQL(sql.toString());
        } else {
            // Reached for every version except 115 and 136, including from upgrade before any
            // table has been touched.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tempTablename, int oldVersion) {
        // Nothing to do
    }

}
