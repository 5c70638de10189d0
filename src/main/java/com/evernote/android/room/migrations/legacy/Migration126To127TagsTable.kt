/*
 * Rebuilds tags_table with guid as a NOT NULL primary key and a unique index on name, copying
 * every row that has a guid. The rename, create, copy, drop and index steps share one transaction,
 * so a failure such as a duplicate guid or name leaves the table as it was.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127TagsTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            db.execSQL("""
                DELETE FROM tags_table WHERE guid IS NULL
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE tags_table RENAME TO tags_table_old
            """.trimIndent())

            db.execSQL("""
                    CREATE TABLE tags_table (
                        guid TEXT NOT NULL,
                        parent_guid TEXT DEFAULT NULL,
                        name TEXT NOT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        dirty INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid)
                );
            """.trimIndent())

            db.execSQL("""
                INSERT INTO tags_table SELECT * FROM tags_table_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE tags_table_old
            """.trimIndent())

            // The index is built after the copy, so two tags with the same name make this
            // statement fail and roll back the transaction. Any index of this name on the renamed
            // table is already gone with the drop, so none is left to clash.
            db.execSQL("""
                CREATE UNIQUE INDEX index_tags_table_unique_name ON tags_table (name)
            """.trimIndent())
        }
    }
}
