/*
 * Creates the outbound_message_thread_changes table and rebuilds it through an emptied "_new" copy
 * that replaces the live table by drop and rename. Versions 105 and 136 share one schema and are
 * the only ones accepted; any other version throws before any SQL runs. migrateRows has no body,
 * so upgrade always leaves the table empty.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadChangesTableUpgrade
{
    private static final String TABLE_NAME = "outbound_message_thread_changes";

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
        if (version == 105 || version == 136) {
            final StringBuilder createStatement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");

            // id is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid and fills it in when an
            // insert omits it. Every other column is nullable.
            createStatement.append("id").append(" INTEGER PRIMARY KEY, ");
            createStatement.append("change_type").append(" INTEGER, ");
            createStatement.append("destination_message_thread_id").append(" INTEGER, ");
            createStatement.append("outbound_message_thread_id").append(" INTEGER, ");
            createStatement.append("string_value").append(" TEXT, ");
            createStatement.append("sent_at").append(" INTEGER, ");
            createStatement.append("event_id").append(" INTEGER, ");
            createStatement.append("identity_id").append(" INTEGER);");
            db.execSQL(createStatement.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    // No rows are carried over into the new table
    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
    }

    /**
     * The live table must exist, because DROP TABLE has no IF EXISTS.
     */
    public static void upgrade(SQLiteDatabase db, int upgradeFromVersion) throws SQLException
    {
        // The DELETE below matters because CREATE TABLE IF NOT EXISTS keeps any leftover _new
        // table together with its rows.
        String tempTableName = TABLE_NAME + "_new";

        // Create temp table
        createTable(db, tempTableName, upgradeFromVersion);

        // Just in case _new already exists, make it empty
        db.execSQL("DELETE FROM " + tempTableName + ";");

        // Move the rows from N-1 to _new
        migrateRows(db, tempTableName, upgradeFromVersion);

        // Drop N-1 table
        db.execSQL("DROP TABLE " + TABLE_NAME);

        // Rename temp to outbound_message_thread_changes table
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }
}
