/*
 * Rebuilds linked_resources with NOT NULL constraints, defaults and a composite primary key of
 * linked_notebook_guid then guid, keeping existing rows. Rows with a null guid are deleted and
 * NULL attachment values become 0 before the rename. The new table is then filled by a positional
 * SELECT * copy and the old one is dropped. The note_guid index comes last, because dropping the
 * renamed table removes its indices.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127LinkedResources {

    /**
     * Only guid and attachment are repaired. A NULL left in another NOT NULL column, such as
     * linked_notebook_guid, mime, hash, length or has_recognition, makes the copy fail. The same
     * happens when two rows share a (linked_notebook_guid, guid) pair.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        // A failure anywhere rolls back the whole block, leaving linked_resources under its old
        // name and shape.
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM linked_resources WHERE guid IS NULL")

            // Set default values.
            db.execSQL("UPDATE linked_resources SET attachment = 0 WHERE attachment IS NULL")

            // Rename existing table.
            db.execSQL("ALTER TABLE linked_resources RENAME TO linked_resources_old")

            // Create the table.
            db.execSQL(
                """
                    CREATE TABLE linked_resources (
                      guid TEXT NOT NULL,
                      note_guid TEXT NOT NULL,
                      resource_file TEXT DEFAULT NULL,
                      mime TEXT NOT NULL,
                      width INTEGER DEFAULT NULL,
                      height INTEGER DEFAULT NULL,
                      usn INTEGER DEFAULT NULL,
                      hash TEXT NOT NULL,
                      cached INTEGER NOT NULL DEFAULT 0,
                      length INTEGER NOT NULL,
                      dirty INTEGER NOT NULL DEFAULT 0,
                      has_recognition INTEGER NOT NULL,
                      source_url TEXT DEFAULT NULL,
                      timestamp INTEGER DEFAULT NULL,
                      latitude REAL DEFAULT NULL,
                      longitude REAL DEFAULT NULL,
                      altitude REAL DEFAULT NULL,
                      camera_make TEXT DEFAULT NULL,
                      camera_model TEXT DEFAULT NULL,
                      filename TEXT DEFAULT NULL,
                      attachment INTEGER NOT NULL DEFAULT 0,
                      linked_notebook_guid TEXT NOT NULL,
                      reco_cached INTEGER NOT NULL DEFAULT 0,
                      ink_signature TEXT DEFAULT NULL,
                      PRIMARY KEY (linked_notebook_guid, guid)
                    );
            """.trimIndent()
            )

            // Copy data from old table.
            db.execSQL("INSERT INTO linked_resources SELECT * FROM linked_resources_old")

            // Drop old table.
            db.execSQL("DROP TABLE linked_resources_old")

            // Recreate index.
            db.execSQL("CREATE INDEX index_linked_resources_note_guid ON linked_resources (note_guid)")
        }
    }
}
