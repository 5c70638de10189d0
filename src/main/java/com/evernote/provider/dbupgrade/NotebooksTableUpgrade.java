/*
 * Builds and migrates the SQLite notebooks table across a series of schema versions.
 * createTable(db) makes the current table for a fresh database. upgrade(db, v) rebuilds the table:
 * it creates notebooks_new with the schema for v, copies every row in with a positional INSERT
 * that fills the new columns, drops the old table and renames the copy. Dropping a table also
 * drops its triggers and indices, so both are re-created after the rename, and only for versions
 * 118 and above. Schema building and row copying are keyed on the same version number, so each
 * column list in migrateRows must match the CREATE statement for that version in count and order.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state; every call works only through the SQLiteDatabase passed in.
 */
public class NotebooksTableUpgrade {
    /**
     * Installs two triggers that keep the derived sort columns in step with name and stack. For
     * versions below 118 it does nothing, since those schemas lack the derived columns the
     * triggers write.
     */
    private static void addTriggers(SQLiteDatabase db, int version) {
        if (version >= 118) {
            // Dropping first lets this run again on a table that already has the trigger; the
            // CREATE TRIGGER below has no IF NOT EXISTS and would fail otherwise.
            db.execSQL("DROP TRIGGER IF EXISTS notebooks_insert_name_string_group");
            // After each insert, name_string_group takes the group_char whose start_char equals
            // the name's first character. When there is no match, it takes that character
            // upper-cased instead. name_num_val is name times one, which SQLite reads as the
            // numeric prefix of the text, so "3 Trips" gives 3 and "Trips" gives 0. The stack
            // columns get the same treatment, except that a NULL stack leaves stack_string_group
            // NULL and sets stack_num_val to NULL rather than its default 0. Each UPDATE targets
            // the new row by guid, the primary key.
            db.execSQL("CREATE TRIGGER notebooks_insert_name_string_group AFTER INSERT ON notebooks FOR EACH ROW BEGIN " + " UPDATE notebooks SET name_string_group=( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " + "start_char" + "=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND " + "name_string_group" + " IS NULL; UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " + "start_char" + "=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND " + "stack_string_group" + " IS NULL; END;");
            db.execSQL("DROP TRIGGER IF EXISTS notebooks_update_name_string_group");
            // Same body, fired only when name is updated; a change to stack alone does not fire
            // it. Its own UPDATEs never write name, so they do not fire this trigger again.
            db.execSQL("CREATE TRIGGER notebooks_update_name_string_group AFTER UPDATE OF name ON notebooks FOR EACH ROW BEGIN " + " UPDATE notebooks SET name_string_group=( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " + "start_char" + "=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND " + "name_string_group" + " IS NULL; UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " + "start_char" + "=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND " + "stack_string_group" + " IS NULL; END;");
        }
    }

    /**
     * Only versions 118 and above get the index, since it reads columns those schemas first add.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            // Dropped and rebuilt so the definition below is the one in force, even if an index of
            // that name already existed with other columns.
            db.execSQL("DROP INDEX IF EXISTS notebooks_name");
            // Sorts by group letter, then by numeric prefix so "2 Trips" precedes "10 Trips", then
            // by name under the two Android collations as tie-breakers.
            db.execSQL("CREATE INDEX IF NOT EXISTS notebooks_name ON notebooks (name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, name COLLATE LOCALIZED ASC, name COLLATE UNICODE ASC);");
        }
    }

    /**
     * Fresh-database path: builds notebooks straight at schema 136, which falls in the >=130
     * branch, so no row copy is needed. Triggers and the index follow the table because they
     * reference its columns.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "notebooks", 136);
        addTriggers(db, 136);
        createIndices(db, 136);
    }

    /**
     * Copies every row of notebooks into tmpTable for the step keyed by oldVersion. Each INSERT
     * names no target columns, so its SELECT must yield exactly the columns of the createTable
     * branch for the same version, in the same order. Columns new in that step are filled with
     * constants. Any version without a branch throws before anything is inserted.
     */
    private static void migrateRows(SQLiteDatabase db, String tmpTable, int oldVersion) {
        StringBuilder sb_sql;
        if (oldVersion == 89) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            // note_count is computed here rather than copied. A correlated subquery counts rows in
            // notes whose notebook_guid equals this notebook's guid and whose is_active is 1. A
            // notebook with three active and two inactive notes gets 3; one with no notes gets 0.
            sb_sql.append("shared_notebook_ids").append(", (SELECT COUNT(*) FROM ").append("notes").append(" WHERE ");
            sb_sql.append("notes").append(".").append("notebook_guid").append("=");
            sb_sql.append("notebooks").append(".").append("guid").append(" AND ");
            sb_sql.append("notes").append(".").append("is_active").append("=1)  AS ");
            // Every copied notebook starts with nb_order 0.
            sb_sql.append("note_count").append(",0 AS ").append("nb_order").append(" FROM ");
            sb_sql.append("notebooks");
            db.execSQL(sb_sql.toString());
        } else if (oldVersion == 96) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            sb_sql.append("shared_notebook_ids").append(", (SELECT COUNT(*) FROM ").append("notes").append(" WHERE ");
            sb_sql.append("notes").append(".").append("notebook_guid").append("=");
            sb_sql.append("notebooks").append(".").append("guid").append(" AND ");
            sb_sql.append("notes").append(".").append("is_active").append("=1)  AS ");
            sb_sql.append("note_count").append(",").append("nb_order").append(", 0 AS ");
            sb_sql.append("deleted").append(" FROM ").append("notebooks");
            db.execSQL(sb_sql.toString());
        } else if (oldVersion == 111) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            sb_sql.append("shared_notebook_ids").append(", ").append("note_count").append(", ");
            sb_sql.append("nb_order").append(", ").append("deleted").append(", 0 AS ");
            sb_sql.append("size").append(" FROM ").append("notebooks");
            db.execSQL(sb_sql.toString());
        } else if (oldVersion == 112) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            sb_sql.append("shared_notebook_ids").append(", ").append("note_count").append(", ");
            sb_sql.append("nb_order").append(", ").append("deleted").append(", ");
            sb_sql.append("size").append(", 0 AS ").append("downloaded").append(" FROM ");
            sb_sql.append("notebooks");
            db.execSQL(sb_sql.toString());
        } else if (oldVersion == 118) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            sb_sql.append("shared_notebook_ids").append(", ").append("note_count").append(", ");
            sb_sql.append("nb_order").append(", ").append("deleted").append(", ");
            sb_sql.append("size").append(", ").append("downloaded").append(",  NULL AS ");
            sb_sql.append("name_string_group").append(",  0 AS ").append("name_num_val").append(",  NULL AS ");
            sb_sql.append("stack_string_group").append(",  0 AS ").append("stack_num_val").append(" FROM ");
            sb_sql.append("notebooks");
            db.execSQL(sb_sql.toString());
            // No WHERE clause: every row's group is looked up, and rows whose first character has
            // no entry in string_grouping_lookup get NULL here.
            sb_sql = new StringBuilder("UPDATE ").append(tmpTable);
            db.execSQL(sb_sql.append(" SET ").append("name_string_group").append("=").append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(name, 1, 1) )").toString());
            sb_sql = new StringBuilder();
            sb_sql.append("UPDATE ");
            sb_sql.append(tmpTable);
            sb_sql.append(" SET ");
            // Must run after the lookup, because it fills only the NULLs the lookup left. A name
            // "apple" with no lookup entry gets "A", while a NULL name stays NULL.
            sb_sql.append("name_string_group").append("=UPPER(substr(").append("name").append(", 1, 1)) WHERE ");
            sb_sql.append("name_string_group").append(" IS NULL ");
            db.execSQL(sb_sql.toString());
            // Overwrites the 0 placeholder with the numeric prefix of name; "12 Recipes" gives 12
            // and "Recipes" gives 0.
            sb_sql = new StringBuilder(" UPDATE ");
            sb_sql.append(tmpTable).append(" SET ").append("name_num_val").append("=");
            sb_sql.append("name").append(" * 1");
            db.execSQL(sb_sql.toString());
            // Same lookup pass for stack; as with name, the fallback below must come after it.
            sb_sql = new StringBuilder("UPDATE ");
            sb_sql.append(tmpTable).append(" SET ").append("stack_string_group").append("=");
            sb_sql.append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            db.execSQL(sb_sql.toString());
            // Fills only groups still NULL with the upper-cased first character; a NULL stack
            // keeps a NULL group.
            sb_sql = new StringBuilder("UPDATE ").append(tmpTable);
            sb_sql.append(" SET ").append("stack_string_group").append("=UPPER(substr(").append("stack");
            db.execSQL(sb_sql.append(", 1, 1)) WHERE ").append("stack_string_group").append(" IS NULL ").toString());
            // A NULL stack makes stack_num_val NULL here, replacing the 0 placeholder.
            sb_sql = new StringBuilder();
            sb_sql.append(" UPDATE ").append(tmpTable).append(" SET ").append("stack_num_val");
            sb_sql.append("=").append("stack").append(" * 1");
            db.execSQL(sb_sql.toString());
        } else if (oldVersion == 122) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            sb_sql.append("shared_notebook_ids").append(", ").append("note_count").append(", ");
            sb_sql.append("nb_order").append(", ").append("deleted").append(", ");
            sb_sql.append("size").append(", ").append("downloaded").append(", ");
            sb_sql.append("name_string_group").append(", ").append("name_num_val").append(", ");
            sb_sql.append("stack_string_group").append(", ").append("stack_num_val").append(", 0 AS ");
            sb_sql.append("service_created").append(", 0 AS ").append("service_updated").append(" FROM ");
            sb_sql.append("notebooks");
            db.execSQL(sb_sql.toString());
        } else if (oldVersion == 130) {
            sb_sql = new StringBuilder("INSERT INTO ").append(tmpTable).append(" SELECT ").append("guid").append(", ");
            sb_sql.append("name").append(", ").append("usn").append(" , ");
            sb_sql.append("dirty").append(", ").append("stack").append(", ");
            sb_sql.append("offline").append(", ").append("published").append(", ");
            sb_sql.append("published_uri").append(", ").append("published_description").append(", ");
            sb_sql.append("shared_notebook_ids").append(", ").append("note_count").append(", ");
            sb_sql.append("nb_order").append(", ").append("deleted").append(", ");
            sb_sql.append("size").append(", ").append("downloaded").append(", ");
            sb_sql.append("name_string_group").append(", ").append("name_num_val").append(", ");
            sb_sql.append("stack_string_group").append(", ").append("stack_num_val").append(", ");
            sb_sql.append("service_created").append(", ").append("service_updated").append(", ");
            // append(0) writes the digit 0 into the SQL text, the same literal the other branches
            // write as "0 AS".
            sb_sql.append(0).append(" AS ").append("is_cooperation_space").append(" FROM ").append("notebooks");
            db.execSQL(sb_sql.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Rebuilds notebooks for one version step. The order matters. The copy must be filled before
     * the old table is dropped. Triggers and the index come last, because DROP TABLE removes those
     * attached to the old table and the renamed copy starts with none.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // The new table takes the schema for oldVersion, matching the column list migrateRows uses
        // for the same number.
        createTable(db, "notebooks_new", oldVersion);
        // CREATE TABLE IF NOT EXISTS keeps any notebooks_new already present, so it is emptied
        // first. Otherwise, leftover rows could collide with copied guids on the primary key.
        db.execSQL("DELETE FROM notebooks_new;");
        migrateRows(db, "notebooks_new", oldVersion);
        // Dropping notebooks also drops its triggers and the notebooks_name index.
        db.execSQL("DROP TABLE notebooks");
        db.execSQL("ALTER TABLE notebooks_new RENAME TO notebooks");
        // With versions below 118 both this and the next call do nothing, so those schemas end
        // without triggers or the name index.
        addTriggers(db, oldVersion);
        createIndices(db, oldVersion);
    }

    /**
     * Builds the CREATE TABLE for the given version's schema. The range checks come first: 130 and
     * above gets the newest layout, and 123 through 129 get the same layout as 122. Below that,
     * only the exact values 89, 96, 111, 112, 118 and 122 are accepted, and anything else throws.
     * IF NOT EXISTS makes the statement a no-op when the table already exists, whatever its
     * columns.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        StringBuilder sb_sql;
        // Newest layout: the 122 columns plus is_cooperation_space, default 0.
        if (version >= 130) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
            sb_sql.append("size").append(" INTEGER NOT NULL DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("name_string_group").append(" TEXT, ").append("name_num_val").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0,");
            sb_sql.append("is_cooperation_space").append(" INTEGER DEFAULT 0 );");
            db.execSQL(sb_sql.toString());
        } else if (version >= 123) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
            sb_sql.append("size").append(" INTEGER NOT NULL DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("name_string_group").append(" TEXT, ").append("name_num_val").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ");
            db.execSQL(sb_sql.append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0 );").toString());
        } else if (version == 89) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0);");
            db.execSQL(sb_sql.toString());
        } else if (version == 96) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            db.execSQL(sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0);").toString());
        } else if (version == 111) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
            sb_sql.append("size").append(" INTEGER NOT NULL DEFAULT 0  );");
            db.execSQL(sb_sql.toString());
        } else if (version == 112) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
            db.execSQL(sb_sql.append("size").append(" INTEGER NOT NULL DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0  );").toString());
        } else if (version == 118) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
            sb_sql.append("size").append(" INTEGER NOT NULL DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("name_string_group").append(" TEXT, ").append("name_num_val").append(" INTEGER DEFAULT 0,");
            db.execSQL(sb_sql.append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0 );").toString());
        } else if (version == 122) {
            sb_sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            sb_sql.append("name").append(" VARCHAR(100),").append("usn").append(" INTEGER NOT NULL,");
            sb_sql.append("dirty").append(" INTEGER NOT NULL,").append("stack").append(" VARCHAR(100),");
            sb_sql.append("offline").append(" INTEGER NOT NULL,").append("published").append(" INTEGER NOT NULL,");
            sb_sql.append("published_uri").append(" TEXT,").append("published_description").append(" TEXT,");
            sb_sql.append("shared_notebook_ids").append(" TEXT,").append("note_count").append(" INTEGER DEFAULT 0,");
            sb_sql.append("nb_order").append(" INTEGER DEFAULT 0,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
            sb_sql.append("size").append(" INTEGER NOT NULL DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("name_string_group").append(" TEXT, ").append("name_num_val").append(" INTEGER DEFAULT 0, ");
            sb_sql.append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ");
            db.execSQL(sb_sql.append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0 );").toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
