/*
 * Creates the table of notebooks within a space, plus an index on space_id. The fresh-install and
 * upgrade entry points both reach the three-argument createTable, which throws for versions under
 * FIRST_CREATED_VERSION and otherwise runs IF NOT EXISTS statements that can safely be repeated.
 */
package com.obnevio.cospace.database.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.obnevio.cospace.database.constant.CoSpaceNotebookTable
import java.util.logging.Logger

object CoSpaceNotebookTableUpgrade {
    @JvmField
    val LOGGER = Logger.getLogger(CoSpaceNotebookTableUpgrade::class.java.simpleName)

    const val FIRST_CREATED_VERSION = 130

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // The fixed value 136 is at least 130, so the guard below is always passed on this path.
        createTable(db, CoSpaceNotebookTable.TABLE_NAME, 136)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTable(db: SQLiteDatabase, version: Int) {
        createTable(db, CoSpaceNotebookTable.TABLE_NAME, version)
    }

    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        // The version is checked before any SQL runs, so a rejected call leaves the database
        // unchanged.
        if (version < FIRST_CREATED_VERSION) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (guid VARCHAR PRIMARY KEY NOT NULL,name VARCHAR,space_id VARCHAR,create_user_id VARCHAR,update_user_id VARCHAR,create_time INTEGER,update_time INTEGER,has_outer INTEGER,is_active INTEGER);"
        )

        // The index names co_space_notebook literally rather than using tableName, so it is built
        // on that table whatever tableName was passed.
        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_notebook_space_id ON co_space_notebook (space_id)")
    }
}
