/*
 * Creates the SQLite "workspaces" table and moves it from one schema version to the next. The
 * private createTable picks a table layout by version, and migrateRows copies rows from the
 * existing "workspaces" table into a table of the next layout, filling columns the old layout
 * lacked with constants. upgrade connects them. At the first version it only creates the table. At
 * any later version it builds "workspaces_new", empties it, copies rows into it, drops the old
 * table and renames the new one. The public createTable builds the newest layout directly for a
 * fresh database.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import com.evernote.edam.space.WorkspaceType

object WorkspacesTableUpgrade {

    /**
     * Lowest version createTable accepts, and the one version at which upgrade creates the table
     * without migrating rows.
     */
    private const val FIRST_CREATED_VERSION = 122 // version in which the workspaces table was first created
    /**
     * Branches are checked from the top, so the first threshold the version reaches wins: 136 gets
     * the >= 125 layout and 123 gets the >= 123 layout. Because of IF NOT EXISTS, a table that
     * already has this name is kept with whatever columns it has.
     */
    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // Newest layout, which adds is_dirty, description_text and workspace_type to the 124
            // layout. workspace_type has no declared type, only a default of 1.
            version >= 125 -> {
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0,
                        is_dirty INTEGER DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type DEFAULT 1
                        );
                        """.trimIndent()
                )
            }

            // Same as the 123 layout plus notebook_restrictions, placed after
            // workspace_restrictions.
            version >= 124 -> {
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
                )
            }

            // Compared with the 122 layout, my_workspace is gone and workspace_restrictions,
            // workspace_update_count and needs_catch_up are added, each defaulting to 0.
            version >= 123 -> {
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
                )
            }

            // Original
            version >= FIRST_CREATED_VERSION -> {
                // Only this layout has the my_workspace column; no later layout or migration
                // carries it forward.
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        my_workspace INTEGER DEFAULT 0,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER);
                        """.trimIndent()
                )
            }

            else -> {
                // Versions below 122 have no layout, so the call throws instead of leaving the
                // database without the table.
                throw RuntimeException("Please write the upgrade routine for version:$version")
            }
        }
    }

    @JvmStatic
    fun createTable(database: SQLiteDatabase) {
        // Always asks for the newest layout; every version from 125 up yields the same table, so
        // 136 here produces the >= 125 schema.
        createTable(database, "workspaces", 136)
    }

    /**
     * Reads "workspaces" in the layout of version minus one and inserts into destinationTable,
     * which must already have the layout of version. Branches exist only for 123, 124 and 125; for
     * any other version no statement runs and destinationTable keeps no rows.
     */
    private fun migrateRows(
        database: SQLiteDatabase,
        destinationTable: String,
        version: Int
    ) {
        // Each branch names its columns explicitly, so column order in the two tables doesn't have
        // to match.
        when {
            // The source is the 122 layout. my_workspace is not selected, so it is dropped, and
            // the three new columns are filled with 0.
            version == 123 -> {
                database.execSQL(
                    """
                        INSERT INTO $destinationTable (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        0 AS workspace_restrictions,
                        0 AS workspace_update_count,
                        0 AS needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
                )
            }

            // The source is the 123 layout. Existing restriction and counter values are copied,
            // and only the new notebook_restrictions is set to 0.
            version == 124 -> {
                database.execSQL(
                    """
                        INSERT INTO $destinationTable (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        0 AS notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
                )
            }

            // The source is the 124 layout. Copied rows get is_dirty 0 and description_text NULL.
            // workspace_type is set to the ordinal of WorkspaceType.DISCOVERABLE instead of
            // relying on the column default.
            version == 125 -> {
                database.execSQL(
                    """
                        INSERT INTO $destinationTable (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        is_dirty,
                        description_text,
                        workspace_type)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        0 AS is_dirty,
                        NULL AS description_text,
                        ${WorkspaceType.DISCOVERABLE.ordinal} AS workspace_type
                        FROM workspaces;
                        """.trimIndent()
                )
            }
        }
    }

    /**
     * For any version above 122, this expects a "workspaces" table already in the previous
     * version's layout. The steps must run in this order so that rows are copied before the source
     * table is dropped.
     */
    @JvmStatic
    fun upgrade(database: SQLiteDatabase, version: Int) {
        // At the first version no older table exists to read from, so the table is created under
        // its final name.
        if (version == FIRST_CREATED_VERSION) {
            // There is no previous version to migrate the data from, so just create the table
            createTable(database, "workspaces", version)
        } else {
            // Create the "new" table with a different name so that we can insert old data into it
            createTable(database, "workspaces_new", version)
            // We don't expect it to have data, but clear it in case the table already exists
            database.execSQL("DELETE FROM workspaces_new;")
            // Must run before the DROP below, because it selects from "workspaces".
            migrateRows(database, "workspaces_new", version)
            // The old table is removed only after its rows are in workspaces_new, which also frees
            // the name for the rename.
            database.execSQL("DROP TABLE workspaces")
            // After this, callers see the new layout under the usual name, and workspaces_new no
            // longer exists for the next upgrade step to collide with.
            database.execSQL("ALTER TABLE workspaces_new RENAME TO workspaces")
        }
    }
}
