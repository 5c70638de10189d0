/*
 * Rebuilds workspaces_membership with a composite primary key of workspace_guid, recipient_type
 * and recipient_id, all three NOT NULL. Rows missing any one of those are deleted, the table is
 * swapped for the new definition and the remaining rows are copied over, all inside one
 * transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127WorkspaceMembershipsTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // One NULL is enough for removal: a row with workspace_guid set, recipient_type 1 and
            // recipient_id NULL is deleted because it could not enter the new key.
            db.execSQL("""
                DELETE FROM workspaces_membership WHERE (workspace_guid IS NULL OR recipient_type IS NULL OR recipient_id IS NULL)
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE workspaces_membership RENAME TO workspaces_membership_old
            """.trimIndent())

            db.execSQL("""
                    CREATE TABLE workspaces_membership (
                        workspace_guid TEXT NOT NULL,
                        recipient_type INTEGER NOT NULL,
                        recipient_id INTEGER NOT NULL,
                        sharer_user_id INTEGER DEFAULT NULL,
                        entity_owner_id INTEGER DEFAULT NULL,
                        service_created INTEGER DEFAULT NULL,
                        service_updated INTEGER DEFAULT NULL,
                        privilege INTEGER DEFAULT NULL,
                        restrictions_for_manage INTEGER DEFAULT NULL,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id)
                );
            """.trimIndent())

            // This copies all nine columns by position, and two rows with the same three key
            // values would break the primary key and roll back every step.
            db.execSQL("""
                INSERT INTO workspaces_membership SELECT * FROM workspaces_membership_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE workspaces_membership_old
            """.trimIndent())
        }
    }
}
