/*
 * Creates and rebuilds the SQLite join table linking message threads to participants, with one row
 * per thread and participant pair. The private createTable holds the DDL for versions 97 and 136,
 * which are identical here, and the public overloads either use the version 136 default or pass a
 * version through. upgrade rebuilds the table through a _new table: create, clear, migrateRows,
 * drop the old table, rename.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadParticipantsTableUpgrade {
    private static final String TABLE_NAME = "message_thread_participants";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "message_thread_participants_new", version);
        database.execSQL("DELETE FROM message_thread_participants_new;");
        migrateRows(database, "message_thread_participants_new", version);
        database.execSQL("DROP TABLE message_thread_participants");
        database.execSQL("ALTER TABLE message_thread_participants_new RENAME TO message_thread_participants");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 97) {
            // Both columns are NOT NULL and together form the primary key, so adding the same
            // participant to a thread twice fails instead of duplicating the row.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("message_thread_id").append(" INTEGER NOT NULL,").append("participant_id").append(" INTEGER NOT NULL,").append("PRIMARY KEY (").append("message_thread_id").append(",").append("participant_id").append("));").toString());
        } else if (version == 136) {
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("message_thread_id").append(" INTEGER NOT NULL,").append("participant_id").append(" INTEGER NOT NULL,").append("PRIMARY KEY (").append("message_thread_id").append(",").append("participant_id").append("));").toString());
        } else {
            // Any version other than 97 or 136, for example 105, throws before any SQL runs.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }
}
