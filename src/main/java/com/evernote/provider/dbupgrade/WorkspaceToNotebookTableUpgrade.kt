/*
 * Creates the workspaces_to_notebook table, which links workspaces to notebooks by a composite
 * key, and rebuilds it on upgrade. Version 122 creates the table in place. Later versions build a
 * _new table, empty it, drop the old table and rename the new one, which discards existing rows.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.JvmStatic

object WorkspaceToNotebookTableUpgrade {

    /**
     * Any version below 122 makes createTable throw.
     */
    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db, "workspaces_to_notebook", 136)
    }


    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        if (version == FIRST_CREATED_VERSION) {
            // The table first appears in this version, so it is created directly
            createTable(db, "workspaces_to_notebook", version)
            return
        }

        val tempTableName = "workspaces_to_notebook_new"
        // For example, version 125 rebuilds, while version 120 throws here and leaves the old
        // table untouched.
        createTable(db, tempTableName, version)

        // This removes any rows in a leftover _new table that IF NOT EXISTS kept.
        db.execSQL("DELETE FROM $tempTableName;")
        db.execSQL("DROP TABLE workspaces_to_notebook")
        db.execSQL("ALTER TABLE $tempTableName RENAME TO workspaces_to_notebook")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        when {
            version >= FIRST_CREATED_VERSION -> {
                val sql = """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36) NOT NULL,
                        notebook_guid VARCHAR(36) NOT NULL,
                        PRIMARY KEY (workspace_guid, notebook_guid));
                        """.trimIndent()
                db.execSQL(sql)
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
