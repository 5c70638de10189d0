/*
 * Rebuilds the outbound_messages table for a given schema version and carries every row across.
 * upgrade creates a "_new" side table in that version's layout and empties it. It then fills the
 * side table from the live table via migrateRows, drops the live table and renames the side table
 * to take its place. The private createTable chooses a layout by exact version, and the public
 * overloads build the live table at version 136 or at a version the caller gives. Version 98 adds
 * fail_type, 105 inserts event_id before fail_type, and 107 appends reshare_message; the 136
 * layout matches 107.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessagesTableUpgrade {
    /**
     * Source table name read by migrateRows; inside the private createTable a parameter of the
     * same name hides it.
     */
    private static final String TABLE_NAME = "outbound_messages";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    /**
     * Each INSERT has no column list, so the SELECT must produce exactly the target layout's
     * columns in order, with new columns filled by a literal 0. Only versions 107, 105 and 98 are
     * covered; any other version throws before the live table is dropped.
     */
    private static void migrateRows(SQLiteDatabase db, String CURRENT_TABLE_NAME, int currentVersion) {
        // Version 107 produces ten columns: event_id and fail_type are copied, and reshare_message
        // is set to 0.
        if (currentVersion == 107) {
            db.execSQL("INSERT INTO " + CURRENT_TABLE_NAME + " SELECT id, destination_message_thread_id, "
                    + "outbound_message_thread_id, sent_at, message_body, send_attempt_count, last_send_attempt, "
                    + "event_id, fail_type, 0 AS reshare_message FROM " + TABLE_NAME + ";");
            return;
        }
        // Version 105 produces nine columns: event_id is set to 0 while fail_type is read from the
        // old table, so the source must already have a fail_type column.
        if (currentVersion == 105) {
            db.execSQL("INSERT INTO " + CURRENT_TABLE_NAME + " SELECT id, destination_message_thread_id, "
                    + "outbound_message_thread_id, sent_at, message_body, send_attempt_count, last_send_attempt, "
                    + "0 AS event_id, fail_type FROM " + TABLE_NAME + ";");
            return;
        }
        if (currentVersion != 98) {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
        // Version 98 produces eight columns: the seven earlier ones plus fail_type set to 0.
        db.execSQL("INSERT INTO " + CURRENT_TABLE_NAME + " SELECT id, destination_message_thread_id, "
                + "outbound_message_thread_id, sent_at, message_body, send_attempt_count, last_send_attempt, "
                + "0 AS fail_type FROM " + TABLE_NAME + ";");
    }

    public static void upgrade(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, "outbound_messages_new", currentVersion);
        // Clears a side table that CREATE TABLE IF NOT EXISTS may have kept, so copied ids cannot
        // collide with leftover rows.
        db.execSQL("DELETE FROM outbound_messages_new;");
        migrateRows(db, "outbound_messages_new", currentVersion);
        // Dropping before the rename frees the name outbound_messages.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        StringBuilder alterSql = new StringBuilder();
        alterSql.append("ALTER TABLE ");
        alterSql.append("outbound_messages_new");
        alterSql.append(" RENAME TO ");
        alterSql.append(TABLE_NAME);
        db.execSQL(alterSql.toString());
    }

    public static void createTable(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }

    /**
     * The parameter TABLE_NAME hides the field, so upgrade can build the side table through the
     * same branches. Versions 136 and 107 share a layout, and 97 has neither fail_type nor
     * event_id. sent_at, send_attempt_count and last_send_attempt are NOT NULL in every layout, so
     * each row copied in must have values for them.
     */
    private static void createTable(SQLiteDatabase db, String TABLE_NAME, int currentVersion) throws SQLException {
        if (currentVersion == 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id INTEGER,outbound_message_thread_id INTEGER,"
                    + "sent_at INTEGER NOT NULL,message_body TEXT,"
                    + "send_attempt_count INTEGER NOT NULL,last_send_attempt INTEGER NOT NULL,"
                    + "event_id INTEGER,fail_type INTEGER DEFAULT 0,"
                    + "reshare_message INTEGER DEFAULT 0);");
            return;
        }
        if (currentVersion == 107) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id INTEGER,outbound_message_thread_id INTEGER,"
                    + "sent_at INTEGER NOT NULL,message_body TEXT,"
                    + "send_attempt_count INTEGER NOT NULL,last_send_attempt INTEGER NOT NULL,"
                    + "event_id INTEGER,fail_type INTEGER DEFAULT 0,"
                    + "reshare_message INTEGER DEFAULT 0);");
            return;
        }
        if (currentVersion == 105) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id INTEGER,outbound_message_thread_id INTEGER,"
                    + "sent_at INTEGER NOT NULL,message_body TEXT,"
                    + "send_attempt_count INTEGER NOT NULL,last_send_attempt INTEGER NOT NULL,"
                    + "event_id INTEGER,fail_type INTEGER DEFAULT 0);");
            return;
        }
        if (currentVersion != 98) {
            if (currentVersion != 97) {
                throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id INTEGER,outbound_message_thread_id INTEGER,"
                    + "sent_at INTEGER NOT NULL,message_body TEXT,"
                    + "send_attempt_count INTEGER NOT NULL,last_send_attempt INTEGER NOT NULL);");
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
                + "destination_message_thread_id INTEGER,outbound_message_thread_id INTEGER,"
                + "sent_at INTEGER NOT NULL,message_body TEXT,"
                + "send_attempt_count INTEGER NOT NULL,last_send_attempt INTEGER NOT NULL,"
                + "fail_type INTEGER DEFAULT 0);");
    }
}
