/*
 * Rebuilds workspaces with guid as primary key and makes seven counter and flag columns NOT NULL.
 * Rows without a guid are deleted, then NULLs in each of those seven columns are replaced by the
 * default the new table declares, so the copy meets no NOT NULL violation. The table is then
 * renamed aside, recreated, refilled by position and the old copy dropped, all within one
 * transaction that rolls back as a unit.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127WorkspacesTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            db.execSQL("""
                DELETE FROM workspaces WHERE guid IS NULL
            """.trimIndent())

            // This UPDATE and the five after it set NULL to 0, matching DEFAULT 0 on the same
            // columns below. Each one touches only NULL rows, so existing values stay.
            db.execSQL("""
                UPDATE workspaces SET sharing_update_counter = 0 WHERE sharing_update_counter IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE workspaces SET workspace_restrictions = 0 WHERE workspace_restrictions IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE workspaces SET notebook_restrictions = 0 WHERE notebook_restrictions IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE workspaces SET workspace_update_count = 0 WHERE workspace_update_count IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE workspaces SET needs_catch_up = 0 WHERE needs_catch_up IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE workspaces SET is_dirty = 0 WHERE is_dirty IS NULL
            """.trimIndent())

            // Unlike the others, this column defaults to 1 both here and in the new table, so a
            // NULL workspace_type becomes 1 rather than 0.
            db.execSQL("""
                UPDATE workspaces SET workspace_type = 1 WHERE workspace_type IS NULL
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE workspaces RENAME TO workspaces_old
            """.trimIndent())

            db.execSQL("""
                    CREATE TABLE workspaces (
                        guid TEXT NOT NULL,
                        contact_id INTEGER DEFAULT NULL,
                        name TEXT DEFAULT NULL,
                        backing_notebook_guid TEXT NOT NULL,
                        service_created INTEGER DEFAULT NULL,
                        service_updated INTEGER DEFAULT NULL,
                        user_id INTEGER DEFAULT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        sharing_update_counter INTEGER NOT NULL DEFAULT 0,
                        workspace_restrictions INTEGER NOT NULL DEFAULT 0,
                        notebook_restrictions INTEGER NOT NULL DEFAULT 0,
                        workspace_update_count INTEGER NOT NULL DEFAULT 0,
                        needs_catch_up INTEGER NOT NULL DEFAULT 0,
                        is_dirty INTEGER NOT NULL DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type INTEGER NOT NULL DEFAULT 1,
                        PRIMARY KEY (guid)
                );
            """.trimIndent())

            // SELECT * needs the old table to hold these sixteen columns in this exact order. A
            // shorter or reordered old table makes the INSERT fail or puts values in the wrong
            // columns.
            db.execSQL("""
                INSERT INTO workspaces SELECT * FROM workspaces_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE workspaces_old
            """.trimIndent())
        }
    }
}
