/*
 * Rebuilds linked_notes in one transaction so its columns, NOT NULL constraints, defaults and
 * composite primary key match the declared schema, while keeping existing rows. migrate first
 * deletes rows with a null key part and fills NULL state_mask and titleQuality values. It then
 * renames the table, creates the new one, copies every row by position with SELECT *, and drops
 * the old copy. SQLite keeps indices and triggers attached to a renamed table and removes them
 * when that table is dropped, so all of them are created afterwards.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

/**
 * Migration strategy for the `linked_notes` table:
 * - Recreate the table from scratch.
 * - Keep the existing data.
 */
object Migration126To127LinkedNotesTable {

    /**
     * The old table must have the same number and order of columns as the CREATE TABLE below,
     * because INSERT ... SELECT * maps columns by position, not by name. A count mismatch makes
     * the INSERT fail, and an order mismatch stores values in the wrong columns. The triggers are
     * created after the copy, so copied rows keep their stored string_group and title_num_val
     * rather than having them recomputed.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        // db.transaction marks the transaction successful only if the block returns normally, so
        // any failing statement rolls back every step, including the deletes and the rename.
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM linked_notes WHERE (guid IS NULL OR linked_notebook_guid IS NULL)")

            // Set default values.
            db.execSQL("UPDATE linked_notes SET state_mask = 0 WHERE state_mask IS NULL")
            // A NULL copied by SELECT * does not fall back to a column DEFAULT, so without these
            // updates a NULL state_mask or titleQuality would violate NOT NULL and abort the copy.
            // For example, a NULL titleQuality becomes -1 here, matching the new default. Other
            // NOT NULL columns such as title or created are not filled, so a NULL there still
            // aborts the migration.
            db.execSQL("UPDATE linked_notes SET titleQuality = -1 WHERE titleQuality IS NULL")

            // Rename existing table.
            db.execSQL("ALTER TABLE linked_notes RENAME TO linked_notes_old")

            // Recreate table from the schema.
            // language=roomsql
            db.execSQL(
                """
                CREATE TABLE linked_notes (
                    guid TEXT NOT NULL,
                    notebook_guid TEXT NOT NULL,
                    title TEXT NOT NULL,
                    content_length INTEGER NOT NULL,
                    content_hash TEXT NOT NULL,
                    created INTEGER NOT NULL,
                    updated INTEGER NOT NULL,
                    deleted INTEGER NOT NULL DEFAULT 0,
                    is_active INTEGER NOT NULL DEFAULT 0,
                    usn INTEGER NOT NULL DEFAULT 0,
                    cached INTEGER NOT NULL DEFAULT 0,
                    dirty INTEGER NOT NULL DEFAULT 0,
                    city TEXT DEFAULT NULL,
                    state TEXT DEFAULT NULL,
                    country TEXT DEFAULT NULL,
                    subject_date INTEGER DEFAULT NULL,
                    latitude REAL DEFAULT NULL,
                    longitude REAL DEFAULT NULL,
                    altitude REAL DEFAULT NULL,
                    author TEXT DEFAULT NULL,
                    source TEXT DEFAULT NULL,
                    source_url TEXT DEFAULT NULL,
                    source_app TEXT DEFAULT NULL,
                    task_date INTEGER DEFAULT NULL,
                    task_complete_date INTEGER DEFAULT NULL,
                    task_due_date INTEGER DEFAULT NULL,
                    place_name TEXT DEFAULT NULL,
                    content_class TEXT DEFAULT NULL,
                    note_share_date INTEGER DEFAULT NULL,
                    note_share_key TEXT DEFAULT NULL,
                    linked_notebook_guid TEXT NOT NULL,
                    creator_id INTEGER NOT NULL DEFAULT 0,
                    last_editor_id INTEGER NOT NULL DEFAULT 0,
                    conflict_guid TEXT DEFAULT NULL,
                    state_mask INTEGER NOT NULL DEFAULT 0,
                    titleQuality INTEGER NOT NULL DEFAULT -1,
                    note_restrictions INTEGER NOT NULL DEFAULT 0,
                    last_viewed INTEGER NOT NULL DEFAULT 0,
                    string_group TEXT DEFAULT NULL,
                    title_num_val TEXT NOT NULL DEFAULT "0",
                    was_moved INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid, linked_notebook_guid)
                );
                """.trimIndent()
            )

            // Copy data from old table.
            db.execSQL("INSERT INTO linked_notes SELECT * FROM linked_notes_old")

            // Drop old table.
            db.execSQL("DROP TABLE linked_notes_old")

            // Recreate indices.
            // language=roomsql
            db.execSQL("CREATE INDEX index_linked_notes_content_class ON linked_notes (content_class)")

            // language=roomsql
            db.execSQL("CREATE INDEX index_linked_notes_created ON linked_notes (is_active, note_restrictions, created DESC)")

            // language=roomsql
            db.execSQL("CREATE INDEX index_linked_notes_notebook_guid ON linked_notes (linked_notebook_guid)")

            // language=roomsql
            db.execSQL(
                """
                CREATE INDEX index_linked_notes_title ON linked_notes (
                     is_active,
                     string_group COLLATE LOCALIZED ASC,
                     string_group COLLATE UNICODE ASC,
                     title_num_val ASC,
                     title COLLATE LOCALIZED ASC
                     );
                """.trimIndent()
            )

            // language=roomsql
            db.execSQL(
                """
                CREATE INDEX index_linked_notes_title_notebook_guid ON linked_notes (
                     notebook_guid,
                     is_active,
                     string_group COLLATE LOCALIZED ASC,
                     string_group COLLATE UNICODE ASC,
                     title_num_val COLLATE LOCALIZED ASC,
                     title COLLATE LOCALIZED ASC
                );
                """.trimIndent()
            )

            // language=roomsql
            db.execSQL("CREATE INDEX index_linked_notes_updated ON linked_notes (is_active, note_restrictions, updated DESC)")

            // Recreate triggers.
            // Drop old triggers.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group")
            // IF EXISTS turns each drop into a no-op when the trigger is absent. The two
            // string_group triggers below run after an insert or a title change. They take
            // group_char from string_grouping_lookup for the title's first character, and fall
            // back to that character upper-cased when no lookup row matches. They also store
            // NEW.title * 1 in title_num_val. For example, '12 apples' gives 12 and 'Zebra' gives
            // 0, and both are saved as text.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group")
            // The upload-state trigger below has no AFTER or BEFORE keyword, so SQLite fires it
            // before the update. It runs when an update of dirty leaves it at 1 for a guid present
            // in note_upload_state, and sets edited_during_upload to 1. The was_moved trigger
            // resets was_moved to 0 after any update leaving dirty 0 and was_moved 1, which makes
            // its own WHEN false for that row.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state")

            // Create a trigger to update the note's group index value when the note is inserted.
            // language=roomsql
            db.execSQL(
                """
                CREATE TRIGGER trigger_linked_notes_insert_string_group
                AFTER INSERT ON linked_notes
                FOR EACH ROW

                BEGIN
                    UPDATE linked_notes
SET string_group = (
       SELECT group_char
       FROM string_grouping_lookup
       WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE linked_notes.guid = NEW.guid;

UPDATE linked_notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (linked_notes.guid = NEW.guid AND string_group IS NULL);

UPDATE linked_notes
SET title_num_val = NEW.title * 1
WHERE linked_notes.guid = NEW.guid;
                END
            """.trimIndent()
            )

            // Create a trigger to update the note's group index value when the note's title is updated.
            // language=roomsql
            db.execSQL(
                """
                CREATE TRIGGER trigger_linked_notes_update_string_group
                AFTER UPDATE OF title ON linked_notes
                FOR EACH ROW

                BEGIN
                    UPDATE linked_notes
SET string_group = (
       SELECT group_char
       FROM string_grouping_lookup
       WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE linked_notes.guid = NEW.guid;

UPDATE linked_notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (linked_notes.guid = NEW.guid AND string_group IS NULL);

UPDATE linked_notes
SET title_num_val = NEW.title * 1
WHERE linked_notes.guid = NEW.guid;
                END
            """.trimIndent()
            )

            // Create a trigger to update the note upload state entry when the note is edited during upload.
            // language=roomsql
            db.execSQL(
                """
                CREATE TRIGGER trigger_linked_notes_update_upload_state

                UPDATE OF dirty ON linked_notes
                FOR EACH ROW WHEN NEW.dirty = 1
                     AND EXISTS (
                          SELECT s.note_guid
                          FROM note_upload_state s
                          WHERE s.note_guid = OLD.guid
                          )

                BEGIN
                     UPDATE note_upload_state
                     SET edited_during_upload = 1
                     WHERE note_guid = OLD.guid;
                END
                """.trimIndent()
            )

            // language=roomsql
            db.execSQL(
                """
                CREATE TRIGGER trigger_linked_notes_update_was_moved
                AFTER UPDATE ON linked_notes WHEN (NEW.dirty = 0 AND NEW.was_moved = 1)

                BEGIN
                     UPDATE linked_notes
                     SET was_moved = 0
                     WHERE guid = NEW.guid;
                END
            """.trimIndent()
            )
        }
    }
}
