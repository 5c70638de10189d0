/*
 * Rebuilds remote_notebooks with NOT NULL constraints and a guid primary key, all inside one
 * transaction. Rows without a guid are deleted and NULL flags and counters are set to 0 first,
 * because SQLite rejects an explicit NULL in a NOT NULL column instead of applying its DEFAULT.
 * The table is then renamed, recreated, refilled and dropped in that order. Finally the indexes
 * and the two triggers that fill the derived name and stack sort columns are recreated.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127RemoteNotebooksTable {
    fun migrate(db: SupportSQLiteDatabase) {
        // If any statement throws, the finally block ends the transaction without success and
        // SQLite rolls everything back, so the old table and its rows stay as they were.
        db.beginTransaction()
        try {
            // guid becomes the NOT NULL primary key, so rows without one cannot be copied. Two
            // remaining rows with the same guid would make the copy fail and roll the migration
            // back.
            db.execSQL("DELETE FROM remote_notebooks WHERE guid IS NULL")
            // Each backfill must run before the copy, because one NULL left in these columns
            // aborts the INSERT with a NOT NULL constraint error.
            db.execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
            db.execSQL("UPDATE remote_notebooks SET permissions = 0 WHERE permissions IS NULL")
            db.execSQL("UPDATE remote_notebooks SET dirty = 0 WHERE dirty IS NULL")
            db.execSQL("UPDATE remote_notebooks SET subscription_settings = 0 WHERE subscription_settings IS NULL")
            db.execSQL("UPDATE remote_notebooks SET are_subscription_settings_dirty = 0 WHERE are_subscription_settings_dirty IS NULL")
            db.execSQL("UPDATE remote_notebooks SET needs_catch_up = 0 WHERE needs_catch_up IS NULL")
            db.execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
            db.execSQL("UPDATE remote_notebooks SET nb_order = 0 WHERE nb_order IS NULL")
            db.execSQL("UPDATE remote_notebooks SET linked_update_count = 0 WHERE linked_update_count IS NULL")
            db.execSQL("UPDATE remote_notebooks SET published_to_business = 0 WHERE published_to_business IS NULL")
            db.execSQL("UPDATE remote_notebooks SET share_name_dirty = 0 WHERE share_name_dirty IS NULL")
            db.execSQL("UPDATE remote_notebooks SET stack_dirty = 0 WHERE stack_dirty IS NULL")
            db.execSQL("UPDATE remote_notebooks SET downloaded = 0 WHERE downloaded IS NULL")
            db.execSQL("UPDATE remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL")
            db.execSQL("UPDATE remote_notebooks SET workspace_association_dirty = 0 WHERE workspace_association_dirty IS NULL")

            // The old table's indexes and triggers move with it under the new name and are removed
            // when it is dropped.
            db.execSQL("ALTER TABLE remote_notebooks RENAME TO remote_notebooks_old")

            db.execSQL(
                """
                CREATE TABLE remote_notebooks (
                    guid TEXT NOT NULL,
                    usn INTEGER NOT NULL,
                    share_name TEXT DEFAULT NULL,
                    user_name TEXT DEFAULT NULL,
                    shard_id TEXT DEFAULT NULL,
                    share_key TEXT DEFAULT NULL,
                    uri TEXT DEFAULT NULL,
                    uploaded INTEGER NOT NULL DEFAULT 0,
                    sync_mode INTEGER NOT NULL DEFAULT 0,
                    notebook_guid TEXT DEFAULT NULL,
                    notestore_url TEXT DEFAULT NULL,
                    web_prefix_url TEXT DEFAULT NULL,
                    stack TEXT DEFAULT NULL,
                    dirty INTEGER NOT NULL DEFAULT 0,
                    permissions INTEGER NOT NULL DEFAULT 0,
                    business_id INTEGER DEFAULT NULL,
                    subscription_settings INTEGER NOT NULL DEFAULT 0,
                    are_subscription_settings_dirty INTEGER NOT NULL DEFAULT 0,
                    share_id INTEGER DEFAULT NULL,
                    user_id INTEGER DEFAULT 0,
                    needs_catch_up INTEGER NOT NULL DEFAULT 0,
                    note_count INTEGER NOT NULL DEFAULT 0,
                    nb_order INTEGER NOT NULL DEFAULT 0,
                    linked_update_count INTEGER NOT NULL DEFAULT 0,
                    contact TEXT DEFAULT NULL,
                    user_last_updated INTEGER DEFAULT 0,
                    published_to_business INTEGER NOT NULL DEFAULT 0,
                    share_name_dirty INTEGER NOT NULL DEFAULT 0,
                    stack_dirty INTEGER NOT NULL DEFAULT 0,
                    downloaded INTEGER NOT NULL DEFAULT 0,
                    name_string_group TEXT DEFAULT NULL,
                    name_num_val INTEGER DEFAULT 0,
                    stack_string_group TEXT DEFAULT NULL,
                    stack_num_val INTEGER DEFAULT 0,
                    remote_source INTEGER NOT NULL,
                    notebook_usn INTEGER NOT NULL DEFAULT 0,
                    service_created INTEGER DEFAULT 0,
                    service_updated INTEGER DEFAULT 0,
                    workspace_association_dirty INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid)
                );
                """.trimIndent()
            )

            // SELECT * copies by position. Inserting a column into the middle of the CREATE
            // statement above would shift every later value into the wrong column.
            db.execSQL("INSERT INTO remote_notebooks SELECT * FROM remote_notebooks_old")

            db.execSQL("DROP TABLE remote_notebooks_old")

            // Index names are unique per database, so creating the index after the drop ensures
            // that any index of this name carried by remote_notebooks_old is already gone.
            db.execSQL("CREATE INDEX index_remote_notebooks_notebook_guid ON remote_notebooks (notebook_guid);")
            // The column order matches queries that sort by first-letter group, then leading
            // number, then name. LOCALIZED and UNICODE are collations that Android registers on
            // its SQLite connections.
            db.execSQL(
                """
                CREATE INDEX index_remote_notebooks_share_name ON remote_notebooks (
                    name_string_group COLLATE LOCALIZED ASC,
                    name_num_val ASC,
                    share_name COLLATE LOCALIZED ASC,
                    share_name COLLATE UNICODE ASC
                );
                """.trimIndent()
            )

            // IF EXISTS turns each drop into a no-op when the trigger is absent.
            db.execSQL("DROP TRIGGER IF EXISTS remote_notebooks_insert_name_string_group")
            db.execSQL("DROP TRIGGER IF EXISTS remote_notebooks_update_name_string_group")

            // Derived columns are filled from share_name and stack after each insert. When
            // string_grouping_lookup has no row for the first character, the subquery yields NULL
            // and the next UPDATE falls back to that character upper-cased, so 'apple' becomes
            // 'A'. Multiplying by 1 takes the text's leading number: '12 Ideas' gives 12, 'Ideas'
            // gives 0, and NULL stays NULL.
            db.execSQL("""
                CREATE TRIGGER trigger_remote_notebooks_insert_name_string_group
                AFTER INSERT ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())

            // This trigger fires only when share_name is among the updated columns, so changing
            // stack alone leaves the stack_* columns as they were. Its own updates write only
            // derived columns, so they do not fire it again.
            db.execSQL("""
                CREATE TRIGGER trigger_remote_notebooks_update_name_string_group
                AFTER UPDATE OF share_name ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
