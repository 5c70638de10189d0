/*
 * Builds SQLite CREATE TABLE statements for the messages table at a chosen schema version, and
 * rebuilds that table in place. The public createTable overloads always target the live table
 * name, with 136 as the default version. upgrade points the same private builder at a
 * "messages_new" table, empties it, copies the old rows in with a version-specific INSERT ...
 * SELECT, drops messages and renames the copy. Both private builders throw RuntimeException for
 * any version they have no branch for.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessagesTableUpgrade
{
    private static final String TABLE_NAME = "messages";

    /**
     * Creates messages with the newest schema this class knows, version 136, which has the same
     * eight columns as 105.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        createTable(db, TABLE_NAME, 136);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Column order here matters because migrateRows inserts by position with no column list, so
     * each SELECT must give values in exactly this order. The 97 and 99 branches produce the same
     * six columns and differ only by a space after the received_at default.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        if (version == 97) {
            final StringBuilder createStatement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            createStatement.append("message_id").append(" INTEGER NOT NULL,");
            createStatement.append("message_thread_id").append(" INTEGER NOT NULL,");
            createStatement.append("sender_id").append(" INTEGER NOT NULL,");
            createStatement.append("sent_at").append(" INTEGER NOT NULL,");
            createStatement.append("message_body").append(" TEXT,");
            createStatement.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ");
            // The key is the pair, so one message_id may appear in several threads, but inserting
            // a pair that already exists fails.
            createStatement.append("PRIMARY KEY (").append("message_id").append(",");
            createStatement.append("message_thread_id").append(")");
            createStatement.append(");");
            db.execSQL(createStatement.toString());
        } else if (version == 99) {
            final StringBuilder createStatement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            createStatement.append("message_id").append(" INTEGER NOT NULL,");
            createStatement.append("message_thread_id").append(" INTEGER NOT NULL,");
            createStatement.append("sender_id").append(" INTEGER NOT NULL,");
            createStatement.append("sent_at").append(" INTEGER NOT NULL,");
            createStatement.append("message_body").append(" TEXT,");
            createStatement.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
            createStatement.append("PRIMARY KEY (").append("message_id").append(",");
            createStatement.append("message_thread_id").append(")");
            createStatement.append(");");
            db.execSQL(createStatement.toString());
        } else if (version == 105 || version == 136) {
            final StringBuilder createStatement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            createStatement.append("message_id").append(" INTEGER NOT NULL,");
            createStatement.append("message_thread_id").append(" INTEGER NOT NULL,");
            createStatement.append("sender_id").append(" INTEGER NOT NULL,");
            createStatement.append("sent_at").append(" INTEGER NOT NULL,");
            createStatement.append("message_body").append(" TEXT,");
            createStatement.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
            // Rows inserted later without these two columns read 0 for them.
            createStatement.append("reshare_message").append(" INTEGER DEFAULT 0,");
            createStatement.append("event_id").append(" INTEGER DEFAULT 0,");
            createStatement.append("PRIMARY KEY (").append("message_id").append(",");
            createStatement.append("message_thread_id").append(")");
            createStatement.append(");");
            db.execSQL(createStatement.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Copies every row of the live messages table into tableName. Only 99 and 105 have a branch
     * here, so an upgrade from 97 or 136 throws at this point, after the temp table has already
     * been created.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
        if (version == 99) {
            final StringBuilder migrateStatement = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ");
            migrateStatement.append("message_id").append(", ");
            migrateStatement.append("message_thread_id").append(" , ");
            migrateStatement.append("sender_id").append(", ");
            migrateStatement.append("sent_at").append(", ");
            migrateStatement.append("message_body").append(",");
            // An explicit null overrides DEFAULT CURRENT_TIMESTAMP, so copied rows get a NULL
            // received_at rather than the time of the copy.
            migrateStatement.append("null");
            migrateStatement.append("  FROM ");
            migrateStatement.append("messages");
            db.execSQL(migrateStatement.toString());
        } else if (version == 105) {
            final StringBuilder migrateStatement = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ");
            migrateStatement.append("message_id").append(", ");
            migrateStatement.append("message_thread_id").append(" , ");
            migrateStatement.append("sender_id").append(", ");
            migrateStatement.append("sent_at").append(", ");
            migrateStatement.append("message_body").append(", ");
            migrateStatement.append("received_at").append(", ");
            // Old rows gain reshare_message and event_id as the constant 0, matching the column
            // defaults, so six old values plus two constants fill the eight new columns.
            migrateStatement.append(" 0 AS ").append("reshare_message").append(", ");
            migrateStatement.append(" 0 AS ").append("event_id");
            migrateStatement.append(" FROM ");
            migrateStatement.append("messages");
            db.execSQL(migrateStatement.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Rebuilds messages with the schema for upgradeFromVersion. The live messages table must
     * exist, since migrateRows reads from it and DROP TABLE has no IF EXISTS.
     */
    public static void upgrade(SQLiteDatabase db, int upgradeFromVersion) throws SQLException
    {
        // CREATE TABLE IF NOT EXISTS keeps a leftover messages_new with whatever schema and rows
        // it already had, which is why the table is emptied before the copy.
        String tempTableName = TABLE_NAME + "_new";

        // Create temp table
        createTable(db, tempTableName, upgradeFromVersion);

        // Just in case messages_new already exists, make it empty
        db.execSQL("DELETE FROM " + tempTableName + ";");

        // Move the rows from messages to messages_new
        migrateRows(db, tempTableName, upgradeFromVersion);

        // Drop Messages table
        db.execSQL("DROP TABLE " + TABLE_NAME);

        // Rename temp to messages table
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }
}
