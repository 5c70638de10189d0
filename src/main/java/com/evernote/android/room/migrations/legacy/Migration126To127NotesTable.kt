/*
 * Rebuilds the notes table under a stricter schema and then recreates its six indexes and three
 * triggers. Stray NULLs are cleaned in place, the table is renamed, the new table is created and
 * filled by position, and the old one is dropped. Indexes and triggers come only after that. All
 * of it shares one transaction, so a failed statement rolls the whole migration back.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127NotesTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // guid becomes the NOT NULL primary key, so keyless rows go. state_mask and
            // titleQuality become NOT NULL, so their NULLs are replaced by the new defaults, 0 and
            // -1, before the copy.
            db.execSQL("DELETE FROM notes WHERE guid IS NULL")
            db.execSQL("UPDATE notes SET state_mask = 0 WHERE state_mask IS NULL")
            db.execSQL("UPDATE notes SET titleQuality = -1 WHERE titleQuality IS NULL")

            // SQLite carries the old indexes and triggers along with the renamed table and drops
            // them with it, so all of them are rebuilt below.
            db.execSQL("ALTER TABLE notes RENAME TO notes_old")
            db.execSQL("""
                CREATE TABLE notes (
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
                    note_share_date INTEGER DEFAULT NULL,
                    note_share_key TEXT DEFAULT NULL,
                    task_date INTEGER DEFAULT NULL,
                    task_complete_date INTEGER DEFAULT NULL,
                    task_due_date INTEGER DEFAULT NULL,
                    place_name TEXT DEFAULT NULL,
                    content_class TEXT DEFAULT NULL,
                    conflict_guid TEXT DEFAULT NULL,
                    last_editor_id INTEGER NOT NULL DEFAULT 0,
                    state_mask INTEGER NOT NULL DEFAULT 0,
                    titleQuality INTEGER NOT NULL DEFAULT -1,
                    note_restrictions INTEGER NOT NULL DEFAULT 0,
                    last_viewed INTEGER NOT NULL DEFAULT 0,
                    size INTEGER NOT NULL DEFAULT 0,
                    size_delta INTEGER NOT NULL DEFAULT 0,
                    string_group TEXT DEFAULT NULL,
                    title_num_val TEXT NOT NULL DEFAULT "0",
                    unjoined_nb_shard TEXT DEFAULT NULL,
                    PRIMARY KEY (guid)
                );
            """.trimIndent())
            // The copy is positional, so the old table must have these 41 columns in this order. A
            // NULL in a NOT NULL column not filled above, such as title or content_hash, aborts
            // the migration.
            db.execSQL("INSERT INTO notes SELECT * FROM notes_old")
            db.execSQL("DROP TABLE notes_old")

            // Index names are schema-wide, so these can only be created once the old table and the
            // indexes it carried are gone.
            db.execSQL("CREATE INDEX index_notes_content_class ON notes (content_class)")
            // is_active and note_restrictions lead so that filtered lists can be ordered newest
            // first; index_notes_updated does the same for updated.
            db.execSQL("CREATE INDEX index_notes_created ON notes (is_active, note_restrictions, created DESC)")
            db.execSQL("CREATE INDEX index_notes_notebook_guid ON notes (notebook_guid)")
            db.execSQL("CREATE INDEX index_notes_size ON notes (size)")
            // Matches a per-notebook title listing ordered by group letter, with UNICODE as
            // tie-break, then by leading number and then by title.
            db.execSQL("""
                CREATE INDEX index_notes_title ON notes (
                     notebook_guid,
                     is_active,
                     note_restrictions,
                     string_group COLLATE LOCALIZED ASC,
                     string_group COLLATE UNICODE ASC,
                     title_num_val COLLATE LOCALIZED ASC,
                     title COLLATE LOCALIZED ASC
                );
            """.trimIndent())
            db.execSQL("CREATE INDEX index_notes_updated ON notes (is_active, note_restrictions, updated DESC)")

            // A trigger of the same name left in place would make the matching CREATE TRIGGER
            // below fail.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group")
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group")
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state")

            // On insert, string_group is read from string_grouping_lookup for the title's first
            // character, falling back to that character upper-cased. title_num_val gets the
            // title's leading number, stored as text, so "3 Recipes" gives "3" and "Recipes" gives
            // "0".
            db.execSQL("""
                CREATE TRIGGER notes_insert_string_group
                AFTER INSERT ON notes
                FOR EACH ROW

                BEGIN
                    UPDATE notes
SET string_group = (
    SELECT group_char
    FROM string_grouping_lookup
    WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE notes.guid = NEW.guid;

UPDATE notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (notes.guid = NEW.guid AND string_group IS NULL);

UPDATE notes
SET title_num_val = NEW.title * 1
WHERE notes.guid = NEW.guid;
                END
            """.trimIndent())

            // Same derivation, run only by updates whose SET list names title.
            db.execSQL("""
                CREATE TRIGGER notes_update_string_group
                AFTER UPDATE OF title ON notes
                FOR EACH ROW

                BEGIN
                    UPDATE notes
SET string_group = (
    SELECT group_char
    FROM string_grouping_lookup
    WHERE start_char = substr(NEW.title, 1, 1)
)
WHERE notes.guid = NEW.guid;

UPDATE notes
SET string_group = UPPER(substr(NEW.title, 1, 1))
WHERE (notes.guid = NEW.guid AND string_group IS NULL);

UPDATE notes
SET title_num_val = NEW.title * 1
WHERE notes.guid = NEW.guid;
                END
            """.trimIndent())

            // With no timing keyword this is a BEFORE trigger. When an update sets dirty to 1 on a
            // note that has a note_upload_state row, that row is flagged edited_during_upload,
            // even if dirty was already 1.
            db.execSQL("""
                CREATE TRIGGER notes_update_upload_state
                UPDATE OF dirty ON notes
                FOR EACH ROW
                WHEN NEW.dirty = 1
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
            """.trimIndent())

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
