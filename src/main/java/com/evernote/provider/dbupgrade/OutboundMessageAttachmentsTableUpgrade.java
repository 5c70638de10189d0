/*
 * Creates the outbound_message_attachments table at a given schema version, and rebuilds it
 * through a "_new" copy that is emptied and then renamed over the dropped live table. migrateRows
 * has no body, so upgrade leaves the table empty with the chosen schema. The public createTable
 * overloads build the live table, with 136 as the default version. Only versions 97 and 136 are
 * accepted, and they emit identical statements.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageAttachmentsTableUpgrade
{
    private static final String TABLE_NAME = "outbound_message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        createTable(db, TABLE_NAME, 136);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        if (version == 97) {
            final StringBuilder createStatement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");

            // INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so an insert without an
            // id gets one assigned.
            createStatement.append("id").append(" INTEGER PRIMARY KEY,");
            createStatement.append("guid").append(" VARCHAR(36),");
            createStatement.append("outbound_message_id").append(" INTEGER NOT NULL,");
            createStatement.append("ordering").append(" INTEGER NOT NULL,");
            createStatement.append("shard_id").append(" TEXT,");
            createStatement.append("type").append(" INTEGER NOT NULL,");
            createStatement.append("title").append(" TEXT,");
            createStatement.append("snippet").append(" TEXT,");
            createStatement.append("privilege").append(" INTEGER,");
            createStatement.append("user_id").append(" INTEGER);");
            db.execSQL(createStatement.toString());
        } else if (version == 136) {
            final StringBuilder createStatement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");

            createStatement.append("id").append(" INTEGER PRIMARY KEY,");
            createStatement.append("guid").append(" VARCHAR(36),");
            createStatement.append("outbound_message_id").append(" INTEGER NOT NULL,");
            createStatement.append("ordering").append(" INTEGER NOT NULL,");
            createStatement.append("shard_id").append(" TEXT,");
            createStatement.append("type").append(" INTEGER NOT NULL,");
            createStatement.append("title").append(" TEXT,");
            createStatement.append("snippet").append(" TEXT,");
            createStatement.append("privilege").append(" INTEGER,");
            createStatement.append("user_id").append(" INTEGER);");
            db.execSQL(createStatement.toString());
        } else {
            // This is thrown before any SQL runs, so an unsupported version leaves both tables as
            // they were.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    // No rows are carried over into the new table
    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
    }

    /**
     * The live table must exist, because DROP TABLE has no IF EXISTS. After this call every
     * earlier row is gone.
     */
    public static void upgrade(SQLiteDatabase db, int upgradeFromVersion) throws SQLException
    {
        // IF NOT EXISTS keeps any leftover _new table with its old rows, which is why the DELETE
        // that follows is needed.
        String tempTableName = TABLE_NAME + "_new";

        // Create temp table
        createTable(db, tempTableName, upgradeFromVersion);

        // Just in case _new already exists, make it empty
        db.execSQL("DELETE FROM " + tempTableName + ";");

        // Move the rows from N-1 to _new
        migrateRows(db,tempTableName, upgradeFromVersion);

        // Drop N-1 table
        db.execSQL("DROP TABLE " + TABLE_NAME);

        // Rename temp to outbound_message_attachments table
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }
}
