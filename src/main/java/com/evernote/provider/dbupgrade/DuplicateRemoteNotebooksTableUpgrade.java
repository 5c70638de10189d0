/*
 * Creates and upgrades the SQLite table of duplicate remote notebooks, which lives under one of
 * two names. Versions below 122 use "duplicate_linked_notebooks", later versions use
 * "duplicate_remote_notebooks", and at 122 either name may exist. Coming from 110, upgrade only
 * creates the table. Otherwise it picks a source and a target name from the old version and builds
 * "<target>_new" in the old version's layout. It then copies rows, drops the source and any target
 * table, and renames the new table to the target. Every table build also recreates the
 * notebook_guid index. Only versions 110, 122 and 136 have a layout, and others throw.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;

import java.util.List;

public class DuplicateRemoteNotebooksTableUpgrade {

    private static final String TABLE_NAME_VERSION_8_0 = "duplicate_remote_notebooks";

    private static final String TABLE_NAME_VERSION_PRE_8_0 = "duplicate_linked_notebooks";

    private static final int FIRST_CREATED_VERSION = 110;

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME_VERSION_8_0, 136);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableNameBeforeUpgrade;
        String tableNameAfterUpgrade = TABLE_NAME_VERSION_8_0;
        // At 110 the table is created under the old name in the 110 layout, and no rows are copied
        // or renamed.
        if (oldVersion == FIRST_CREATED_VERSION) {
            createTable(db, TABLE_NAME_VERSION_PRE_8_0, oldVersion);
            return;
        } else {
            if (oldVersion == 122) {
                // the existing table may still carry the old name, so look it up
                final List<String> allTables = QueryBuilder.db("sqlite_master")
                        .projection("name")
                        .selection("type" + "=" + "'table'")
                        .fetch(db)
                        .toList(Converter.STRING);
                // The new name is used as the source only when the old-named table is absent. If
                // both exist, rows come from "duplicate_linked_notebooks".
                if (allTables.contains(TABLE_NAME_VERSION_8_0) && !allTables.contains(TABLE_NAME_VERSION_PRE_8_0)) {
                    tableNameBeforeUpgrade = TABLE_NAME_VERSION_8_0;
                } else {
                    tableNameBeforeUpgrade = TABLE_NAME_VERSION_PRE_8_0;
                }

                tableNameAfterUpgrade = TABLE_NAME_VERSION_8_0;
            } else if (oldVersion < 122) {
                tableNameBeforeUpgrade = TABLE_NAME_VERSION_PRE_8_0;
                tableNameAfterUpgrade = TABLE_NAME_VERSION_PRE_8_0;
            } else {
                // Above 122 the source is the new name, and the target stays at its default, which
                // is the same name.
                tableNameBeforeUpgrade = TABLE_NAME_VERSION_8_0;
            }
        }

        // Example: from 122 the temp table is "duplicate_remote_notebooks_new".
        final String tempTableName = tableNameAfterUpgrade + "_new";

        createTable(db, tempTableName, oldVersion);
        // An existing temp table survives CREATE TABLE IF NOT EXISTS, so it is cleared to keep
        // stale rows out of the copy.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, tableNameBeforeUpgrade, oldVersion);

        db.execSQL("DROP TABLE " + tableNameBeforeUpgrade);
        // At 122, when the rows came from the old-named table, this removes a new-named table that
        // also exists. When source and target are the same table it has already been dropped and
        // this does nothing.
        db.execSQL("DROP TABLE IF EXISTS " + tableNameAfterUpgrade);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + tableNameAfterUpgrade);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 136) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sql.append("usn").append(" INTEGER NOT NULL,");
            sql.append("share_name").append(" TEXT,");
            sql.append("share_key").append(" TEXT,");
            sql.append("stack").append(" VARCHAR(100),");
            sql.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
            sql.append("permissions").append(" INTEGER DEFAULT 0,");
            sql.append("remote_source").append(" INTEGER DEFAULT 0,");
            sql.append("notebook_usn").append(" INTEGER DEFAULT 0");
            sql.append(");");

            db.execSQL(sql.toString());

            // Index names are global to the database, so an index of this name on another table
            // would make IF NOT EXISTS skip creation. Dropping it first puts the index on the
            // table just built.
            db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ");
            sql.append("duplicate_remote_notebooks_notebook_guid");
            sql.append(" ON ").append(tableName).append(" (");
            sql.append("notebook_guid");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 110) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sql.append("usn").append(" INTEGER NOT NULL,");
            sql.append("share_name").append(" TEXT,");
            sql.append("share_key").append(" TEXT,");
            sql.append("stack").append(" VARCHAR(100),");
            sql.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
            sql.append("permissions").append(" INTEGER DEFAULT 0");
            sql.append(");");

            db.execSQL(sql.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ");
            sql.append("duplicate_remote_notebooks_notebook_guid");
            sql.append(" ON ").append(tableName).append(" (");
            sql.append("notebook_guid");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (version == 122) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sql.append("usn").append(" INTEGER NOT NULL,");
            sql.append("share_name").append(" TEXT,");
            sql.append("share_key").append(" TEXT,");
            sql.append("stack").append(" VARCHAR(100),");
            sql.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
            sql.append("permissions").append(" INTEGER DEFAULT 0,");
            sql.append("remote_source").append(" INTEGER DEFAULT 0,");
            sql.append("notebook_usn").append(" INTEGER DEFAULT 0");
            sql.append(");");

            db.execSQL(sql.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ");
            sql.append("duplicate_remote_notebooks_notebook_guid");
            sql.append(" ON ").append(tableName).append(" (");
            sql.append("notebook_guid");
            sql.append(");");

            db.execSQL(sql.toString());

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Only an upgrade from 122 copies rows, and the other versions leave the temp table empty. The
     * INSERT relies on column order, so the SELECT list must match the temp table's layout
     * position by position.
     */
    private static void migrateRows(SQLiteDatabase db, String tempTablename, String oldTablename, int oldVersion) {
        if (oldVersion == 122) {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ").append(tempTablename).append(" SELECT ");
            sql.append("guid").append(", ");
            sql.append("usn").append(", ");
            sql.append("share_name").append(", ");
            sql.append("share_key").append(", ");
            sql.append("stack").append(", ");
            sql.append("notebook_guid").append(", ");
            sql.append("permissions").append(", ");
            // remote_source and notebook_usn are reset to 0 for every copied row rather than taken
            // from the source table.
            sql.append(" 0 AS ").append("remote_source").append(", ");
            sql.append(" 0 AS ").append("notebook_usn");
            sql.append(" FROM ").append(oldTablename);

            db.execSQL(sql.toString());
        }
    }

}
