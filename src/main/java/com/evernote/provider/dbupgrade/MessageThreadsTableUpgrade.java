/*
 * Creates and rebuilds the SQLite table of message threads, which keeps each thread's snippet and
 * read and deleted message markers and, from version 105, a name, a group flag and an event id.
 * The private createTable holds the DDL for versions 97, 105 and 136, and each of these branches
 * recreates the original_outbound_thread_id index on the table it builds. upgrade creates
 * message_threads_new, clears it, copies rows from message_threads with migrateRows, drops the old
 * table and renames the new one, so the copy must finish before the drop. migrateRows accepts only
 * version 105, so upgrade completes only for that version.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadsTableUpgrade {
    private static final String TABLE_NAME = "message_threads";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 136);
    }

    /**
     * The INSERT copies rows by position, so its SELECT list must match the column order of the
     * version 105 DDL: the seven shared columns, then name as NULL, then group_thread, then
     * event_id as 0, and original_outbound_thread_id last. For any other version it throws after
     * the _new table exists but before the old table is dropped, which leaves message_threads
     * intact. For a thread with 3 participant rows the count subquery yields 3 > 2, so
     * group_thread is 1; with 2 rows it is 0.
     */
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version != 105) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        // Marks a thread as a group thread when it has more than two participants
        database.execSQL(new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ").append("message_thread_id").append(", ").append("snippet").append(", ").append("max_message_id").append(", ").append("last_read_message_id").append(", ").append("max_deleted_message_id").append(", ").append("local_last_read_message_id").append(", ").append("local_max_deleted_message_id").append(",  NULL AS ").append("name").append(",  (CASE WHEN (SELECT COUNT(*) FROM ").append("message_thread_participants").append(" WHERE ").append("message_thread_participants").append(".").append("message_thread_id").append("=").append("message_threads").append(".").append("message_thread_id").append(") > 2  THEN 1 ELSE 0 END) AS ").append("group_thread").append(",  0 AS ").append("event_id").append(", ").append("original_outbound_thread_id").append(" FROM ").append("message_threads").toString());
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "message_threads_new", version);
        // Clearing the _new table first means a copy left over from an interrupted run cannot add
        // duplicate message_thread_id values, which would make the INSERT fail on the primary key.
        database.execSQL("DELETE FROM message_threads_new;");
        migrateRows(database, "message_threads_new", version);
        database.execSQL("DROP TABLE message_threads");
        database.execSQL("ALTER TABLE message_threads_new RENAME TO message_threads");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 97) {
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("message_thread_id").append(" INTEGER PRIMARY KEY,").append("snippet").append(" TEXT,").append("max_message_id").append(" INTEGER,").append("last_read_message_id").append(" INTEGER,").append("max_deleted_message_id").append(" INTEGER,").append("local_last_read_message_id").append(" INTEGER,").append("local_max_deleted_message_id").append(" INTEGER,").append("original_outbound_thread_id").append(" INTEGER);").toString());
            // Index names are global within an SQLite database. Dropping the index first lets it
            // be rebuilt on tableName during upgrade, because IF NOT EXISTS alone would leave it
            // on the old table, which is about to be dropped.
            database.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("message_threads_original_outbound_thread_id").append(" ON ").append(tableName).append(" (").append("original_outbound_thread_id").append(");").toString());
        } else if (version == 105) {
            // This layout adds name, group_thread and event_id before original_outbound_thread_id.
            // The DEFAULT 0 values apply only to inserts that omit these columns, not to the
            // positional copy in migrateRows.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("message_thread_id").append(" INTEGER PRIMARY KEY,").append("snippet").append(" TEXT,").append("max_message_id").append(" INTEGER,").append("last_read_message_id").append(" INTEGER,").append("max_deleted_message_id").append(" INTEGER,").append("local_last_read_message_id").append(" INTEGER,").append("local_max_deleted_message_id").append(" INTEGER,").append("name").append(" VARCHAR(100),").append("group_thread").append(" INTEGER DEFAULT 0,").append("event_id").append(" INTEGER DEFAULT 0,").append("original_outbound_thread_id").append(" INTEGER);").toString());
            database.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("message_threads_original_outbound_thread_id").append(" ON ").append(tableName).append(" (").append("original_outbound_thread_id").append(");").toString());
        } else if (version == 136) {
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("message_thread_id").append(" INTEGER PRIMARY KEY,").append("snippet").append(" TEXT,").append("max_message_id").append(" INTEGER,").append("last_read_message_id").append(" INTEGER,").append("max_deleted_message_id").append(" INTEGER,").append("local_last_read_message_id").append(" INTEGER,").append("local_max_deleted_message_id").append(" INTEGER,").append("name").append(" VARCHAR(100),").append("group_thread").append(" INTEGER DEFAULT 0,").append("event_id").append(" INTEGER DEFAULT 0,").append("original_outbound_thread_id").append(" INTEGER);").toString());
            database.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("message_threads_original_outbound_thread_id").append(" ON ").append(tableName).append(" (").append("original_outbound_thread_id").append(");").toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
