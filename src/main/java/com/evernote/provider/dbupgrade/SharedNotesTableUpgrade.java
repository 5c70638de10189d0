/*
 * Creates the SQLite shared_notes table and rebuilds it when the schema version changes.
 * createTable builds the table and its recipient_identity index for versions 97 and 136 and throws
 * for any other version. upgrade builds a shadow table shared_notes_new at the target version,
 * empties it, calls migrateRows, then drops shared_notes and renames the shadow table into its
 * place. migrateRows has an empty body, so no rows from the old table reach the new one.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade {

    private static final String TABLE_NAME = "shared_notes";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // A fresh database always gets the version 136 schema under the real table name.
        createTable(database, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase database, int currVersion) throws SQLException {
        createTable(database, "shared_notes_new", currVersion);
        // CREATE TABLE IF NOT EXISTS keeps a shared_notes_new that already exists along with its
        // rows, so it is emptied before migration.
        database.execSQL("DELETE FROM shared_notes_new;");
        migrateRows(database, "shared_notes_new", currVersion);
        // The drop must come after the shadow table is built and filled, and before the rename,
        // which would fail while shared_notes still exists.
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE shared_notes_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, TABLE_NAME, version);
    }

    static private void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        // Versions 97 and 136 share one schema, so both cases fall through to the same statements.
        switch (version) {
            case 97:
            case 136:
                // The composite primary key allows one row per note and recipient, so a second row
                // with the same note_guid and recipient_identity is rejected.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "note_guid" + "  VARCHAR(36) NOT NULL,"
                        + "user_id" + " INTEGER NOT NULL,"
                        + "recipient_identity" + " INTEGER NOT NULL,"
                        + "privilege" + " INTEGER NOT NULL,PRIMARY KEY ("
                        + "note_guid" + ","
                        + "recipient_identity" + "));");
                // The index name is fixed rather than built from tableName, so it is dropped first.
                // Otherwise IF NOT EXISTS would keep the existing index on the other table and
                // create none on tableName.
                database.execSQL("DROP INDEX IF EXISTS shared_notes_recipient_identity");
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS ").append("shared_notes_recipient_identity").append(" ON ").append(tableName);
                sb.append(" (").append("recipient_identity").append(");");
                database.execSQL(sb.toString());
                return;
            default:
                // Any version without a case stops the upgrade with an unchecked exception rather
                // than building an unknown schema.
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    static private void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }
}
