/*
 * Rebuilds duplicate_remote_notebooks with guid as the primary key and non-null usn,
 * notebook_guid, permissions, remote_source and notebook_usn. It deletes rows with a null guid and
 * sets null permissions, remote_source and notebook_usn to 0. Then it copies the rows into the new
 * table and indexes notebook_guid. Everything runs in one transaction, so a failing step undoes
 * all of it.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127DuplicateRemoteNotebooks {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // no null guids
            execSQL("DELETE FROM duplicate_remote_notebooks WHERE guid IS NULL")
            execSQL("UPDATE duplicate_remote_notebooks SET permissions = 0 WHERE permissions IS NULL")
            execSQL("UPDATE duplicate_remote_notebooks SET remote_source = 0 WHERE remote_source IS NULL")
            execSQL("UPDATE duplicate_remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL")

            // rebuild
            execSQL("ALTER TABLE duplicate_remote_notebooks RENAME TO duplicate_remote_notebooks_old")
            // The copy below fills columns by position, so this column order must match the old
            // table's nine columns exactly.
            execSQL(
                """
                CREATE TABLE duplicate_remote_notebooks (
                    guid TEXT NOT NULL,
                    usn INTEGER NOT NULL DEFAULT 0,
                    share_name TEXT DEFAULT NULL,
                    share_key TEXT DEFAULT NULL,
                    stack TEXT DEFAULT NULL,
                    notebook_guid TEXT NOT NULL,
                    permissions INTEGER NOT NULL DEFAULT 0,
                    remote_source INTEGER NOT NULL DEFAULT 0,
                    notebook_usn INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid)
                );
                """.trimIndent()
            )
            execSQL(
                """
                INSERT INTO duplicate_remote_notebooks SELECT * FROM duplicate_remote_notebooks_old
                """.trimIndent()
            )
            execSQL("DROP TABLE duplicate_remote_notebooks_old")
            // The index is created after the old table is dropped, because index names share one
            // namespace per database and any same-named index stays attached to the renamed table
            // until that drop.
            execSQL("CREATE INDEX index_duplicate_remote_notebooks_notebook_guid ON duplicate_remote_notebooks (notebook_guid)")
        }
    }
}
