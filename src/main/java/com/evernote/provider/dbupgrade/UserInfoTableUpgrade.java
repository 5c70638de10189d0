/*
 * Creates and migrates the user_info table of user id, name and email. createTable on a fresh
 * database uses the version 136 schema. upgrade creates the table directly at version 86, rebuilds
 * it through user_info_new at version 90, and does nothing for any other version. At version 86
 * user_id is the primary key; at 90 and 136 it is a plain indexed column, so duplicate or NULL
 * user_id rows are accepted.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "user_info", 136);
    }

    static private void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version == 90) {
            // The positional copy reads user_id, name and email in the same order the new table
            // declares them.
            database.execSQL("INSERT INTO " + tableName + " SELECT "
                    + "user_id" + ", "
                    + "name" + ", "
                    + "email" + " FROM "
                    + "user_info");
            return;
        }
        // Every version except 90 throws.
        throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }

    public static void upgrade(SQLiteDatabase database, int currVersion) throws SQLException {
        if (currVersion == 86) {
            // IF NOT EXISTS makes this a no-op when user_info already exists.
            createTable(database, "user_info", currVersion);
        } else if (currVersion == 90) {
            createTable(database, "user_info_new", currVersion);
            // Clears any rows left in an existing user_info_new so the copy does not duplicate
            // them.
            database.execSQL("DELETE FROM user_info_new;");
            migrateRows(database, "user_info_new", currVersion);
            database.execSQL("DROP TABLE user_info");
            database.execSQL("ALTER TABLE user_info_new RENAME TO user_info");
        }
    }

    static private void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        switch (version) {
            case 86:
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "user_id" + " INTEGER PRIMARY KEY,"
                        + "name" + " TEXT,"
                        + "email" + " TEXT);");
                database.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" + "user_id" + ");");
                return;
            case 90:
                // Same columns as 86, but user_id is no longer a primary key.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "user_id" + " INTEGER,"
                        + "name" + " TEXT,"
                        + "email" + " TEXT);");
                database.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" + "user_id" + ");");
                return;
            case 136:
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "user_id" + " INTEGER,"
                        + "name" + " TEXT,"
                        + "email" + " TEXT);");
                database.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" + "user_id" + ");");
                return;
            default:
                // Versions without a case throw rather than build an unknown schema.
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
