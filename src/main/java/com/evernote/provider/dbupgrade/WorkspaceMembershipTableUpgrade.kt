/*
 * Creates the workspaces_membership table and rebuilds it on upgrade. One schema serves every
 * version from 123 on. upgrade at 123 creates the table in place, while any later version builds
 * workspaces_membership_new, empties it, drops the old table and renames the new one, so existing
 * rows are not kept.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.JvmStatic

object WorkspaceMembershipTableUpgrade {

    /**
     * Any version below this one makes createTable throw.
     */
    private const val FIRST_CREATED_VERSION = 123

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // This always uses version 136, which passes the >= 123 check.
        createTable(db, "workspaces_membership", 136)
    }


    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        if (version == FIRST_CREATED_VERSION) {
            // The table first appears in this version, so it is created directly
            createTable(db, "workspaces_membership", version)
            return
        }

        val tempTableName = "workspaces_membership_new"
        // For example, version 130 rebuilds, while version 100 throws here before the old table is
        // dropped.
        createTable(db, tempTableName, version)

        // IF NOT EXISTS reuses a _new table left behind earlier, so any rows in it are cleared.
        db.execSQL("DELETE FROM $tempTableName;")
        db.execSQL("DROP TABLE workspaces_membership")
        db.execSQL("ALTER TABLE $tempTableName RENAME TO workspaces_membership")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        when {
            version >= FIRST_CREATED_VERSION -> {
                val sql = """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36),
                        recipient_type INTEGER,
                        recipient_id INTEGER,
                        sharer_user_id INTEGER,
                        entity_owner_id INTEGER,
                        service_created INTEGER,
                        service_updated INTEGER,
                        privilege INTEGER,
                        restrictions_for_manage INTEGER,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id));
                        """.trimIndent()
                db.execSQL(sql)
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
