/*
 * Builds and rebuilds the SQLite table holding message attachments, one row per attachment with
 * its message, thread, ordering, type and owning user. The public createTable overloads either use
 * the fixed version 136 or pass a caller's version through, and both lead to the private
 * createTable, which picks the DDL by exact version match. upgrade rebuilds the table through a
 * temporary _new table: it creates the table, empties it, fills it through migrateRows, then drops
 * the old table and renames the new one, so the steps must run in that order.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageAttachmentsTableUpgrade {
    private static final String TABLE_NAME = "message_attachments";

    /**
     * Used for a fresh install; it always builds the version 136 layout under the real table name.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "message_attachments_new", version);
        // The new table is created with IF NOT EXISTS, so a _new table left over from an earlier
        // attempt would be reused; emptying it keeps its stale rows out of the result.
        database.execSQL("DELETE FROM message_attachments_new;");
        migrateRows(database, "message_attachments_new", version);
        // The old table is dropped only after the new one exists, and the rename then gives the
        // new table the name that the rest of the code queries.
        database.execSQL("DROP TABLE message_attachments");
        database.execSQL("ALTER TABLE message_attachments_new RENAME TO message_attachments");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        // Versions 97 and 136 produce the same columns and index; any other value, for example
        // 105, falls to the else branch and throws.
        if (version == 97) {
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("id").append(" INTEGER PRIMARY KEY,").append("guid").append(" VARCHAR(36),").append("message_id").append(" INTEGER NOT NULL,").append("message_thread_id").append(" INTEGER NOT NULL,").append("ordering").append(" INTEGER NOT NULL,").append("shard_id").append(" TEXT,").append("type").append(" INTEGER NOT NULL,").append("title").append(" TEXT,").append("user_id").append(" INTEGER NOT NULL,").append("note_store_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("snippet").append(" TEXT);").toString());
            database.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
        } else if (version == 136) {
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("id").append(" INTEGER PRIMARY KEY,").append("guid").append(" VARCHAR(36),").append("message_id").append(" INTEGER NOT NULL,").append("message_thread_id").append(" INTEGER NOT NULL,").append("ordering").append(" INTEGER NOT NULL,").append("shard_id").append(" TEXT,").append("type").append(" INTEGER NOT NULL,").append("title").append(" TEXT,").append("user_id").append(" INTEGER NOT NULL,").append("note_store_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("snippet").append(" TEXT);").toString());
            database.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }
}
