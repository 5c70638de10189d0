/*
 * Creates and rebuilds the SQLite table that records changes to message threads, with each row
 * keyed by the pair of change id and thread id. createTable with no version builds the version 136
 * layout, while the versioned overload and upgrade pass a version to the private createTable,
 * which accepts only 105 and 136. upgrade builds a _new table, clears it, hands it to migrateRows,
 * then drops the old table and renames the new one into place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadChangesTableUpgrade {
    private static final String TABLE_NAME = "message_thread_changes";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "message_thread_changes_new", version);
        // Clearing matters because CREATE TABLE IF NOT EXISTS keeps any rows that an earlier _new
        // table still holds.
        database.execSQL("DELETE FROM message_thread_changes_new;");
        migrateRows(database, "message_thread_changes_new", version);
        database.execSQL("DROP TABLE message_thread_changes");
        database.execSQL("ALTER TABLE message_thread_changes_new RENAME TO message_thread_changes");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 105) {
            // The composite primary key lets the same change id appear in different threads but
            // rejects a repeated pair of id and message_thread_id.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("id").append(" INTEGER, ").append("change_type").append(" INTEGER, ").append("message_thread_id").append(" INTEGER, ").append("changed_by_user_id").append(" INTEGER, ").append("changed_at").append(" INTEGER, ").append("event_id").append(" INTEGER, ").append("string_value").append(" TEXT, ").append("identity_id").append(" INTEGER, ").append(" PRIMARY KEY (").append("id").append(",").append("message_thread_id").append("));").toString());
        } else if (version == 136) {
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("id").append(" INTEGER, ").append("change_type").append(" INTEGER, ").append("message_thread_id").append(" INTEGER, ").append("changed_by_user_id").append(" INTEGER, ").append("changed_at").append(" INTEGER, ").append("event_id").append(" INTEGER, ").append("string_value").append(" TEXT, ").append("identity_id").append(" INTEGER, ").append(" PRIMARY KEY (").append("id").append(",").append("message_thread_id").append("));").toString());
        } else {
            // The exception is unchecked, so callers need no throws clause, and an unlisted
            // version stops before any table is created.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }
}
