/*
 * Creates and upgrades the SQLite "linked_tags_table". Each row is keyed by guid plus
 * linked_notebook_guid, and an index covers linked_notebook_guid. upgrade builds
 * "linked_tags_table_new" in the old version's layout, empties it and fills it through
 * migrateRows. It then drops the live table and renames the new one into its place. Only versions
 * 86 and 136 have a layout, and the two are identical. Only 86 migrates rows: every tag is copied
 * with id_type 0, then tags whose linked notebook belongs to the current account's business are
 * regrouped under the business id.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

import java.util.HashSet;
import java.util.Set;

public final class LinkedTagsTableUpgrade {

    private static final String TABLE_NAME = "linked_tags_table";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 136);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        final String tempTableName = "linked_tags_table_new";
        // An unknown version throws here, before any table is modified.
        createTable(db, tempTableName, oldVersion);
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);

        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 86) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36),");
            sql.append("parent_guid").append(" VARCHAR(36),");
            sql.append("name").append(" VARCHAR(100) NOT NULL,");
            sql.append("usn").append(" INTEGER NOT NULL,");
            sql.append("dirty").append(" INTEGER NOT NULL,");
            sql.append("linked_notebook_guid").append(" VARCHAR(36),");
            sql.append("id_type").append(" INTEGER DEFAULT 0,");
            sql.append("PRIMARY KEY (").append("guid");
            sql.append(",").append("linked_notebook_guid").append("));");

            db.execSQL(sql.toString());

            // The index name is global to the database, so it is dropped first. Otherwise IF NOT
            // EXISTS could leave it on the live table instead of the one just built.
            db.execSQL("DROP INDEX IF EXISTS " + "linked_tags_table_linked_notebook_guid");
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ").append("linked_tags_table_linked_notebook_guid");
            sql.append(" ON ").append(tableName).append(" (");
            sql.append("linked_notebook_guid");
            sql.append(");");

            db.execSQL(sql.toString());
        } else if (oldVersion == 136) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("guid").append(" VARCHAR(36),");
            sql.append("parent_guid").append(" VARCHAR(36),");
            sql.append("name").append(" VARCHAR(100) NOT NULL,");
            sql.append("usn").append(" INTEGER NOT NULL,");
            sql.append("dirty").append(" INTEGER NOT NULL,");
            sql.append("linked_notebook_guid").append(" VARCHAR(36),");
            sql.append("id_type").append(" INTEGER DEFAULT 0,");
            sql.append("PRIMARY KEY (").append("guid");
            sql.append(",").append("linked_notebook_guid").append("));");

            db.execSQL(sql.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "linked_tags_table_linked_notebook_guid");
            sql = new StringBuilder();
            sql.append("CREATE INDEX IF NOT EXISTS ").append("linked_tags_table_linked_notebook_guid");
            sql.append(" ON ").append(tableName).append(" (");
            sql.append("linked_notebook_guid");
            sql.append(");");

            db.execSQL(sql.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tempTablename, int oldVersion) {
        if (oldVersion == 86) {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ").append(tempTablename).append(" SELECT ");
            sql.append("guid").append(", ");
            sql.append("parent_guid").append(", ");
            sql.append("name").append(", ");
            sql.append("usn").append(", ");
            sql.append("dirty").append(", ");
            sql.append("linked_notebook_guid").append(", ");
            // Every copied row starts with id_type 0; only the business rows below are changed
            // afterwards.
            sql.append(0).append(" AS ").append("id_type");
            // Reads from the live table, which upgrade has not yet dropped.
            sql.append(" FROM ").append(TABLE_NAME);

            db.execSQL(sql.toString());

            // need to filter out all linked tags that belong to business notebooks
            final AppAccountInfo info = Global.accountManager().getAccount().info();
            // Without account info the business step is skipped, and all copied rows keep id_type
            // 0.
            if (info != null) {
                final int businessId = info.getBusinessId();

                final String[] projection = {
                        tempTablename + "." + "guid",
                        tempTablename + "." + "linked_notebook_guid"
                };

                // Collects tag guids already moved under the business id, so each guid ends up
                // with a single business row.
                final Set<String> processedGuids = new HashSet<String>();

                Cursor cursor = null;
                try {
                    // Joins the copied tags to linked_notebooks by notebook guid and keeps only
                    // notebooks whose business_id equals the account's.
                    final String fromTables = tempTablename + " JOIN " + "linked_notebooks"
                            + " ON " + tempTablename + "." + "linked_notebook_guid" + "=" + "linked_notebooks" + "." + "guid";
                    cursor = db.query(fromTables,
                            projection,
                            "linked_notebooks" + "." + "business_id" + "=?",
                            new String[]{String.valueOf(businessId)},
                            null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // The first row seen for a guid is retyped, and later rows with the
                            // same guid take the delete branch.
                            if (!processedGuids.contains(cursor.getString(0))) {
                                final ContentValues values = new ContentValues();
                                values.put("id_type", 1);
                                // The business id replaces the notebook guid in the key. Example:
                                // tag T in business notebooks N1 and N2 of business 42 becomes one
                                // row (T, 42) with id_type 1.
                                values.put("linked_notebook_guid", businessId);

                                // The update matches on the original guid and notebook guid read
                                // from the cursor row.
                                db.update(tempTablename,
                                        values,
                                        "guid" + "=? AND " + "linked_notebook_guid" + "=?",
                                        new String[]{cursor.getString(0), cursor.getString(1)}
                                );
                                processedGuids.add(cursor.getString(0));
                            } else {
                                // Removes any further row for a guid that already has its business
                                // row, which would otherwise clash on the (guid, business id) key.
                                db.delete(tempTablename,
                                        "guid" + "=? AND " + "linked_notebook_guid" + "=?",
                                        new String[]{cursor.getString(0), cursor.getString(1)});
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // The cursor is closed even when a query, update or delete throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            // Any version other than 86, including 136, throws here after the temp table has been
            // built, so the live table stays in place.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

}
