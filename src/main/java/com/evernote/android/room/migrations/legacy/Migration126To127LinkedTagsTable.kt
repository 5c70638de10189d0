/*
 * Rebuilds linked_tags_table so that guid and linked_notebook_guid form a NOT NULL composite
 * primary key and id_type gets a default of 0, keeping existing rows. Rows missing either key part
 * are deleted, and NULL id_type becomes 0, before the rename. Without this, the positional SELECT
 * * copy would write NULL into NOT NULL columns.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127LinkedTagsTable {

    fun migrate(db: SupportSQLiteDatabase) {
        // A NULL name or a duplicate key pair still aborts the copy and restores the original
        // table. The linked_notebook_guid index is created after the drop because it would vanish
        // with the old table.
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM linked_tags_table WHERE guid IS NULL OR linked_notebook_guid IS NULL")

            // Set default values.
            db.execSQL("UPDATE linked_tags_table SET id_type = 0 WHERE id_type IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE linked_tags_table RENAME TO linked_tags_table_old")

            // Recreate the table.
            db.execSQL(
                """
                CREATE TABLE linked_tags_table (
                  guid TEXT NOT NULL,
                  parent_guid TEXT DEFAULT NULL,
                  name TEXT NOT NULL,
                  usn INTEGER NOT NULL DEFAULT 0,
                  dirty INTEGER NOT NULL DEFAULT 0,
                  linked_notebook_guid TEXT NOT NULL,
                  id_type INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY (guid, linked_notebook_guid)
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO linked_tags_table SELECT * FROM linked_tags_table_old")

            // Drop the old table.
            db.execSQL("DROP TABLE linked_tags_table_old")

            // Recreate indices.
            db.execSQL("CREATE INDEX index_linked_tags_table_linked_notebook_guid ON linked_tags_table (linked_notebook_guid)")
        }
    }
}
