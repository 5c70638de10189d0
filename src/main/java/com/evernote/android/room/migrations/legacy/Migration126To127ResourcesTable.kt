/*
 * Rebuilds the resources table with NOT NULL constraints and a guid primary key inside one
 * transaction, which rolls back entirely if any step throws. Rows lacking a guid are deleted
 * first. NULL usn, length and attachment values are set to 0, because SQLite rejects an explicit
 * NULL in a NOT NULL column rather than applying its DEFAULT.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127ResourcesTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // A repeated guid among the remaining rows would violate the new primary key and roll
            // back the whole migration.
            db.execSQL("DELETE FROM resources WHERE guid IS NULL")
            db.execSQL("UPDATE resources SET usn = 0 WHERE usn IS NULL")
            db.execSQL("UPDATE resources SET length = 0 WHERE length IS NULL")
            db.execSQL("UPDATE resources SET attachment = 0 WHERE attachment IS NULL")
            db.execSQL("ALTER TABLE resources RENAME TO resources_old")

            db.execSQL(
                """
                CREATE TABLE resources (
                  guid TEXT NOT NULL,
                  note_guid TEXT NOT NULL,
                  resource_file TEXT DEFAULT NULL,
                  mime TEXT DEFAULT NULL,
                  width INTEGER DEFAULT NULL,
                  height INTEGER DEFAULT NULL,
                  usn INTEGER NOT NULL DEFAULT 0,
                  hash TEXT NOT NULL,
                  cached INTEGER NOT NULL DEFAULT 0,
                  length INTEGER NOT NULL DEFAULT 0,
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
                  reco_cached INTEGER NOT NULL DEFAULT 0,
                  ink_signature TEXT DEFAULT NULL,
                  PRIMARY KEY (guid)
                );
                """.trimIndent()
            )

            // Values are copied by position, so the new column list must keep the old table's
            // order and count.
            db.execSQL("INSERT INTO resources SELECT * FROM resources_old")
            db.execSQL("DROP TABLE resources_old")
            // Created after the drop so that any index of this name on resources_old is already
            // gone.
            db.execSQL("CREATE INDEX index_resources_note_guid ON resources (note_guid)")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
