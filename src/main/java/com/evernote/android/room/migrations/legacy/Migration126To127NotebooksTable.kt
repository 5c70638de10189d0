/*
 * Rebuilds the notebooks table so its key and counter columns become NOT NULL, then restores its
 * name index and the triggers that keep its sort-helper columns current. Stray NULLs are cleaned
 * in place, the table is renamed, the new table is created and filled by position, and the old
 * table is dropped. All steps share one transaction, so any failing statement leaves the database
 * as it was.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127NotebooksTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // guid becomes the NOT NULL primary key, so rows without one are dropped rather than
            // copied; two rows sharing a guid would still fail the copy.
            db.execSQL("DELETE FROM notebooks WHERE guid IS NULL")
            // The copy below fails on a NULL in any NOT NULL column, so these three get 0 first;
            // usn and offline are not filled and must already hold values.
            db.execSQL("UPDATE notebooks SET note_count = 0 WHERE note_count IS NULL")
            db.execSQL("UPDATE notebooks SET nb_order = 0 WHERE nb_order IS NULL")
            db.execSQL("UPDATE notebooks SET downloaded = 0 WHERE downloaded IS NULL")

            // SQLite moves the old indexes and triggers along with the renamed table and drops
            // them with it, which is why they are rebuilt below.
            db.execSQL("ALTER TABLE notebooks RENAME TO notebooks_old")
            db.execSQL("""
                CREATE TABLE notebooks (
                    guid TEXT NOT NULL,
                    name TEXT DEFAULT NULL,
                    usn INTEGER NOT NULL,
                    dirty INTEGER NOT NULL DEFAULT 0,
                    stack TEXT DEFAULT NULL,
                    offline INTEGER NOT NULL,
                    published INTEGER NOT NULL DEFAULT 0,
                    published_uri TEXT DEFAULT NULL,
                    published_description TEXT DEFAULT NULL,
                    shared_notebook_ids TEXT DEFAULT NULL,
                    note_count INTEGER NOT NULL DEFAULT 0,
                    nb_order INTEGER NOT NULL DEFAULT 0,
                    deleted INTEGER NOT NULL DEFAULT 0,
                    size INTEGER NOT NULL DEFAULT 0,
                    downloaded INTEGER NOT NULL DEFAULT 0,
                    name_string_group TEXT DEFAULT NULL,
                    name_num_val INTEGER DEFAULT 0,
                    stack_string_group TEXT DEFAULT NULL,
                    stack_num_val INTEGER DEFAULT 0,
                    service_created INTEGER DEFAULT 0,
                    service_updated INTEGER DEFAULT 0,
                    PRIMARY KEY (guid)
                )
            """.trimIndent())
            // SELECT * copies by position, so the old table must have these 21 columns in this
            // order. The triggers do not exist yet, so copied rows keep their stored group and
            // number values.
            db.execSQL("INSERT INTO notebooks SELECT * FROM notebooks_old")
            db.execSQL("DROP TABLE notebooks_old")

            // Index names are schema-wide, so this can only be created once the old table's index
            // of the same name is gone with it.
            db.execSQL("""
                CREATE INDEX index_notebooks_name ON notebooks (
                    name_string_group COLLATE LOCALIZED ASC,
                    name_num_val ASC,
                    name COLLATE LOCALIZED ASC,
                    name COLLATE UNICODE ASC
                );
            """.trimIndent())

            db.execSQL("DROP TRIGGER IF EXISTS notebooks_insert_name_string_group")
            // For each new row, name_string_group takes group_char from string_grouping_lookup for
            // the name's first character, or that character upper-cased when no row matches.
            // name_num_val takes the leading number, so "12 Ideas" gives 12 and "Ideas" gives 0.
            // The stack columns are derived the same way, and a NULL name or stack leaves NULL
            // values.
            db.execSQL("""
                CREATE TRIGGER trigger_notebooks_insert_name_string_group
                AFTER INSERT ON notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE notebooks
                    SET name_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.name, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET name_string_group = UPPER(substr(NEW.name, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND name_string_group IS NULL);

                    UPDATE notebooks
                    SET name_num_val = NEW.name * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_num_val = NEW.stack * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.stack, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())

            // Same derivations, but run only by updates whose SET list names name, so a change to
            // stack alone does not refresh the stack columns.
            db.execSQL("""
                CREATE TRIGGER notebooks_update_name_string_group
                AFTER UPDATE OF name ON notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE notebooks
                    SET name_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.name, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET name_string_group = UPPER(substr(NEW.name, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND name_string_group IS NULL);

                    UPDATE notebooks
                    SET name_num_val = NEW.name * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_num_val = NEW.stack * 1
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = (
                            SELECT group_char
                            FROM string_grouping_lookup
                            WHERE start_char = substr(NEW.stack, 1, 1)
                            )
                    WHERE notebooks.guid = NEW.guid;

                    UPDATE notebooks
                    SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
                    WHERE (notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END
            """.trimIndent())

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
