/*
 * Creates the user_profile table and rebuilds it on upgrade. The schema is the same for versions
 * 97 and 136, and any other version throws. upgrade creates user_profile_new, empties it, calls
 * migrateRows, drops user_profile and renames the new table into its place. migrateRows has an
 * empty body, so the rebuilt table starts with no rows.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserProfileTableUpgrade {

    private static final String TABLE_NAME = "user_profile";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // A fresh database always gets the version 136 schema.
        createTable(database, "user_profile", 136);
    }

    static private void migrateRows(SQLiteDatabase database, String tableName, int version) {
    }

    public static void upgrade(SQLiteDatabase database, int currVersion) throws SQLException {
        createTable(database, "user_profile_new", currVersion);
        // An existing user_profile_new keeps its rows under IF NOT EXISTS, so it is emptied first.
        database.execSQL("DELETE FROM user_profile_new;");
        migrateRows(database, "user_profile_new", currVersion);
        // The drop must follow the creation of the new table and precede the rename, which needs
        // the name user_profile to be free.
        database.execSQL("DROP TABLE user_profile");
        database.execSQL("ALTER TABLE user_profile_new RENAME TO user_profile");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "user_profile", version);
    }

    static private void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        switch (version) {
            case 97:
            case 136:
                StringBuilder sb = new StringBuilder();
                // In SQLite an INTEGER PRIMARY KEY column is the rowid, so an insert without
                // user_id gets a new id assigned, and a duplicate id is rejected.
                sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("user_id").append(" INTEGER PRIMARY KEY, ");
                sb.append("name").append(" TEXT, ").append("email").append(" TEXT, ");
                sb.append("username").append(" TEXT, ").append("time_joined").append(" INTEGER, ");
                sb.append("photo_last_updated").append(" INTEGER, ").append("photo_url").append(" TEXT, ");
                sb.append("same_business").append(" TEXT);");
                database.execSQL(sb.toString());
                return;
            default:
                // Unknown versions stop the upgrade with an unchecked exception.
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
