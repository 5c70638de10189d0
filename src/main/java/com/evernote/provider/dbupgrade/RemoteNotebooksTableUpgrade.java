/*
 * Rebuilds the shared-notebook table of an Android SQLite database one schema step at a time, and
 * can also create it directly in its current layout. upgrade first builds a temporary table with
 * the layout that the step from oldVersion produces. It then copies every row into it with an
 * INSERT ... SELECT chosen by version, which fills the added columns with constants or computed
 * values, drops the source table, and renames the temporary one into place. From version 118 on it
 * then reinstalls the triggers that derive sort keys from share_name and stack, and the indices
 * that sort on those keys. createTable and migrateRows must agree column for column for every
 * version either of them handles.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only static members. Apart from the two name constants, every method takes the table name
 * as a parameter, so the same SQL builders serve the temporary table and the final one.
 */
public final class RemoteNotebooksTableUpgrade {
    /**
     * The table's name after the step from version 122 and in every later step; createTable(db)
     * also creates new databases under this name.
     */
    public static final String TABLE_NAME_VERSION_8_0 = "remote_notebooks";
    /**
     * The table's name in every step from a version below 122, and the source that the step from
     * 122 reads and then drops.
     */
    public static final String TABLE_NAME_VERSION_PRE_8_0 = "linked_notebooks";

    /**
     * Creates tableName with the layout that the upgrade step from dbVersion produces, not the
     * layout dbVersion already had. For example, the 86 branch adds needs_catch_up, which
     * migrateRows then fills for version 86. Columns are listed in a fixed order, and migrateRows
     * inserts by position without a column list. Any change to a branch here therefore needs the
     * same change to the SELECT list of the matching branch there.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int dbVersion) throws SQLException {
        StringBuilder sbSql = new StringBuilder();
        // createTable(db) uses 136 for new databases. Its columns match the 123 branch one for
        // one, so a table upgraded from 123 and a freshly created table end with the same layout.
        // No index is built in this branch; createIndices adds the indices because 136 is not
        // below 118.
        if (dbVersion == 136) {
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ").append("remote_source").append(
                    " INTEGER NOT NULL, ").append("notebook_usn").append(" INTEGER DEFAULT 0, ").append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0, ").append("workspace_association_dirty").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 86) {
            // Appends needs_catch_up after user_id. This step gets no notebook_guid index at all:
            // this branch builds none, and createIndices returns early for 86.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 89) {
            // Appends note_count and nb_order; migrateRows for 89 fills them with a count of
            // active linked notes and with 0.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
            // The name is built from tableName, which in upgrade is the temporary name. The index
            // therefore keeps a name such as linked_notebooks_new_notebook_guid after its table is
            // renamed.
            String sbIndex = tableName + "_" + "notebook_guid";
            // Index names are unique across a SQLite database, and CREATE INDEX IF NOT EXISTS
            // silently does nothing when the name is taken. The same-named index from the previous
            // step is still attached to the renamed source table, so it is dropped first. Without
            // this drop, the new temporary table would get no index.
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 91) {
            // Appends linked_update_count; migrateRows for 91 fills it from the old usn value. The
            // index is rebuilt with the same drop-then-create order as in the 89 branch.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
            String sbIndex = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 92) {
            // Appends contact as nullable TEXT, which migrateRows for 92 fills with NULL.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT);");
            db.execSQL(sbSql.toString());
            String sbIndex = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 94) {
            // Appends user_last_updated with default 0.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
            String sbIndex = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 95) {
            // Appends published_to_business with default 0.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
            String sbIndex = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 110) {
            // Appends two dirty flags, share_name_dirty and stack_dirty, in that order;
            // migrateRows for 110 supplies a 0 for each, in the same order.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
            String sbIndex = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 112) {
            // Appends downloaded. This is the last branch that builds the notebook_guid index
            // itself; later steps leave it to createIndices.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
            String sbIndex = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
            sbSql = new StringBuilder();
            sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 118) {
            // Appends name_string_group, name_num_val, stack_string_group and stack_num_val, the
            // sort keys kept current by the triggers from addTriggers. No index is built here,
            // because from 118 on createIndices adds the notebook_guid index and the share_name
            // sort index after the rename.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());
        } else if (dbVersion == 122) {
            // Appends remote_source as INTEGER NOT NULL with no default, plus notebook_usn,
            // service_created and service_updated. Because remote_source has no default, every
            // INSERT into this layout must supply a value for it; migrateRows for 122 supplies 0.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ").append("remote_source").append(
                    " INTEGER NOT NULL, ").append("notebook_usn").append(" INTEGER DEFAULT 0, ").append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());

        } else if (dbVersion == 123) {
            // Appends workspace_association_dirty at the end, which makes this layout identical to
            // the 136 branch.
            sbSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("usn").append(" INTEGER NOT NULL,").append("share_name").append(" TEXT,").append("user_name").append(" TEXT,").append("shard_id").append(" TEXT,").append("share_key").append(" TEXT,").append("uri").append(" TEXT,").append("uploaded").append(" INTEGER NOT NULL,").append("sync_mode").append(" INTEGER NOT NULL,").append("notebook_guid").append(" VARCHAR(36),").append("notestore_url").append(" TEXT,").append("web_prefix_url").append(" TEXT,").append("stack").append(" VARCHAR(100),").append("dirty").append(" INTEGER,").append("permissions").append(" INTEGER,").append("business_id").append(" INTEGER,").append("subscription_settings").append(" INTEGER DEFAULT 0,").append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,").append("share_id").append(" INTEGER,").append("user_id");
            sbSql.append(" INTEGER DEFAULT 0,").append("needs_catch_up").append(" INTEGER DEFAULT 0,").append("note_count").append(" INTEGER DEFAULT 0,").append("nb_order").append(" INTEGER DEFAULT 0,").append("linked_update_count").append(" INTEGER DEFAULT 0,").append("contact").append(" TEXT,").append("user_last_updated").append(" INTEGER DEFAULT 0,").append("published_to_business").append(" INTEGER DEFAULT 0,").append("share_name_dirty").append(" INTEGER DEFAULT 0,").append("stack_dirty").append(" INTEGER DEFAULT 0,").append("downloaded").append(" INTEGER DEFAULT 0,").append("name_string_group").append(" TEXT,").append("name_num_val").append(" INTEGER DEFAULT 0,").append("stack_string_group").append(" TEXT, ").append("stack_num_val").append(" INTEGER DEFAULT 0, ").append("remote_source").append(
                    " INTEGER NOT NULL, ").append("notebook_usn").append(" INTEGER DEFAULT 0, ").append("service_created").append(" INTEGER DEFAULT 0, ").append("service_updated").append(" INTEGER DEFAULT 0, ").append("workspace_association_dirty").append(" INTEGER DEFAULT 0);");
            db.execSQL(sbSql.toString());

        } else {
            // Reached for any version without a branch, such as 87 or 124. upgrade calls this
            // method before anything else, and nothing has been executed yet when it throws, so
            // the database is left as it was.
            throw new RuntimeException("Please write the upgrade routine for version:" + dbVersion);
        }

    }

    /**
     * Installs two triggers on tableName. Their shared body recomputes the four sort keys of the
     * row just written, identified by NEW.guid. Versions below 118 have no such columns, so
     * nothing is done for them. The body reads string_grouping_lookup (start_char, group_char), so
     * that table must exist in the same database when a trigger fires.
     */
    private static void addTriggers(SQLiteDatabase db, int dbVersion, String tableName) {
        if (dbVersion < 118) {
            return;
        }
        StringBuilder sbSetSql = new StringBuilder();
        // The group is first looked up by the first character of NEW.share_name. A scalar subquery
        // with no matching row yields NULL, and the next UPDATE then falls back to the uppercased
        // first character. For example, a name starting with "b" that has no lookup row gets group
        // "B". A NULL share_name leaves the group NULL.
        sbSetSql.append(" UPDATE ").append(tableName).append(" SET ").append("name_string_group").append("=( SELECT ").append("group_char").append(" FROM ").append("string_grouping_lookup").append(" WHERE ").append("start_char").append("=substr(NEW.").append("share_name").append(", 1, 1)) WHERE ").append(tableName).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(tableName).append(" SET ").append("name_string_group").append("=UPPER(substr(NEW.").append("share_name").append(", 1, 1)) WHERE ").append(tableName).append(".").append("guid").append(" = NEW.").append("guid").append(" AND ").append("name_string_group");
        // Multiplying by 1 makes SQLite convert the text to a number from its leading numeric
        // part, so "12 Trips" gives 12 and "Trips" gives 0. Names that start with digits can then
        // sort numerically within a group. The same lookup and uppercase fallback is then applied
        // to stack. Every UPDATE is limited to the primary key NEW.guid, so one write changes one
        // row.
        sbSetSql.append(" IS NULL; UPDATE ").append(tableName).append(" SET ").append("name_num_val").append("=NEW.").append("share_name").append(" * 1 WHERE ").append(tableName).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(tableName).append(" SET ").append("stack_num_val").append("=NEW.").append("stack").append(" * 1 WHERE ").append(tableName).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(tableName).append(" SET ").append("stack_string_group").append("=( SELECT ").append("group_char").append(" FROM ").append("string_grouping_lookup").append(" WHERE ").append("start_char").append("=substr(NEW.").append("stack").append(", 1, 1)) WHERE ").append(tableName).append(".").append("guid").append(" = NEW.").append("guid").append("; UPDATE ").append(tableName).append(" SET ").append("stack_string_group").append("=UPPER(substr(NEW.").append("stack").append(", 1, 1)) WHERE ").append(tableName).append(".").append("guid").append(" = NEW.").append("guid").append(" AND ").append("stack_string_group");
        sbSetSql.append(" IS NULL;");
        StringBuilder sbTriggerName = new StringBuilder();
        // Built from the table name, which yields a name such as
        // remote_notebooks_insert_name_string_group.
        sbTriggerName.append(tableName).append("_").append("insert").append("_").append("name_string_group");
        // The CREATE TRIGGER below has no IF NOT EXISTS, so an existing trigger of this name would
        // make it fail. Dropping first avoids that and replaces any older body with the current
        // one.
        db.execSQL("DROP TRIGGER IF EXISTS " + sbTriggerName);
        StringBuilder sbSQL = new StringBuilder();
        // The body runs AFTER INSERT, so the row carrying NEW.guid already exists for its UPDATE
        // statements to match.
        sbSQL.append("CREATE TRIGGER ").append(sbTriggerName).append(" AFTER INSERT ON ").append(tableName).append(" FOR EACH ROW BEGIN ").append(sbSetSql).append(" END;");
        db.execSQL(sbSQL.toString());
        sbTriggerName = new StringBuilder();
        sbTriggerName.append(tableName).append("_").append("update").append("_").append("name_string_group");
        db.execSQL("DROP TRIGGER IF EXISTS " + sbTriggerName);
        sbSQL = new StringBuilder();
        // Fires only when share_name is among the updated columns. An update that changes only
        // stack leaves stack_string_group and stack_num_val as they were until share_name is also
        // written. The body's own UPDATEs set only derived columns, never share_name, so they do
        // not fire this trigger again.
        sbSQL.append("CREATE TRIGGER ").append(sbTriggerName).append(" AFTER UPDATE OF ").append("share_name").append(" ON ").append(tableName).append(" FOR EACH ROW BEGIN ").append(sbSetSql).append(" END;");
        db.execSQL(sbSQL.toString());
    }

    /**
     * From version 118 on, (re)builds the notebook_guid index and the share_name sort index on the
     * final table name. For older steps, any notebook_guid index comes only from createTable,
     * under the temporary name.
     */
    private static void createIndices(SQLiteDatabase db, int oldVersion, String tableName) {
        if (oldVersion < 118) {
            return;
        }
        // Named from the final table name, e.g. remote_notebooks_notebook_guid after the step from
        // 122. Dropping first and then creating ensures the index is rebuilt on this table even if
        // the name is already in use.
        String sbIndex = tableName + "_" + "notebook_guid";
        db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");");
        db.execSQL(sbSql.toString());
        sbIndex = tableName + "_" + "share_name";
        db.execSQL("DROP INDEX IF EXISTS " + sbIndex);
        sbSql = new StringBuilder();
        // The key order matches a sort by letter group, then numeric prefix, then name. share_name
        // appears twice, under Android's LOCALIZED and UNICODE collations. A query's ORDER BY has
        // to use the same keys, collations and order for SQLite to read rows through this index
        // instead of sorting them. The index is named after share_name, although its leading key
        // is name_string_group.
        sbSql.append("CREATE INDEX IF NOT EXISTS ").append(sbIndex).append(" ON ").append(tableName).append(" (").append("name_string_group").append(" COLLATE LOCALIZED ASC, ").append("name_num_val").append(" ASC, ").append("share_name").append(" COLLATE LOCALIZED ASC, ").append("share_name").append(" COLLATE UNICODE ASC);");
        db.execSQL(sbSql.toString());
    }

    /**
     * Runs one schema step from oldVersion, after which the table has the layout of createTable's
     * branch for oldVersion. Each migrateRows branch reads exactly the columns the previous listed
     * step left. Reaching the 136 layout from an older table therefore takes one call for each
     * listed version from the table's own onward, in ascending order. tableName is the name the
     * table ends with, and tableName2 is the table rows are read from and then dropped.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // Below version 122 the table is linked_notebooks; upgrading from 122 renames it to remote_notebooks.
        String tableName;
        String tableName2 = TABLE_NAME_VERSION_8_0;
        if (oldVersion == 122) {
            tableName = tableName2;
            tableName2 = TABLE_NAME_VERSION_PRE_8_0;
        } else {
            if (oldVersion < 122) {
                tableName = TABLE_NAME_VERSION_PRE_8_0;
                tableName2 = TABLE_NAME_VERSION_PRE_8_0;
            } else {
                // Above 122 the table keeps the remote_notebooks name, so the source and the
                // destination are the same table name and tableName2 keeps its initial value.
                tableName = TABLE_NAME_VERSION_8_0;
            }
        }
        // The temporary name is derived from the destination: remote_notebooks_new for every step
        // from 122 on, and linked_notebooks_new below that.
        String tableNameTmp = tableName + "_new";
        createTable(db, tableNameTmp, oldVersion);
        // CREATE TABLE IF NOT EXISTS keeps any existing table of the temporary name together with
        // its rows. Emptying it here keeps the copy from failing on duplicate guid primary keys.
        db.execSQL("DELETE FROM " + tableNameTmp + ";");
        // The old table is tableName2; inside migrateRows that source is the parameter called
        // tableName.
        migrateRows(db, tableNameTmp, tableName2, oldVersion);
        // The source must be dropped before the rename, because when the source and destination
        // share a name the rename would collide with it. Dropping the table also removes its
        // triggers and indices, which is why they are reinstalled below.
        db.execSQL("DROP TABLE " + tableName2);
        // The rename keeps the indices built on the temporary table under their temporary names,
        // e.g. linked_notebooks_new_notebook_guid.
        db.execSQL("ALTER TABLE " + tableNameTmp + " RENAME TO " + tableName);
        // Triggers and indices are added after the rename so that they are named after, and
        // attached to, the final table. For any oldVersion below 118 both calls return at once.
        addTriggers(db, oldVersion, tableName);
        createIndices(db, oldVersion, tableName);
    }

    /**
     * Copies every row of the source table tableName into tableNameTmp with one INSERT ... SELECT,
     * keeping the existing columns and giving each added column a constant or computed value. The
     * INSERT has no column list, so the SELECT must produce exactly as many values, in the same
     * order, as createTable built for the same version. A count mismatch makes SQLite reject the
     * statement, and a reordering can put values into the wrong columns without any error.
     */
    private static void migrateRows(SQLiteDatabase db, String tableNameTmp, String tableName, int oldVersion) {
        StringBuilder sbInsert = new StringBuilder();
        StringBuilder sbSQL = new StringBuilder();
        if (oldVersion == 86) {
            // Copies guid through user_id unchanged and starts needs_catch_up at 0 for every row.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", 0 AS ").append("needs_catch_up").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 89) {
            // note_count is computed for each row by a correlated subquery that counts
            // linked_notes rows with the same notebook_guid and is_active = 1. A notebook with
            // three active notes and one inactive note gets 3, and a row whose notebook_guid is
            // NULL gets 0, since NULL never compares equal. nb_order starts at 0. The step needs
            // linked_notes, with those columns, to exist.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", (SELECT COUNT(*) FROM ").append("linked_notes").append(" WHERE ").append("linked_notes").append(".").append("notebook_guid").append("=").append(tableName).append(".").append("notebook_guid").append(" AND ").append("linked_notes").append(".").append("is_active").append("=1)  AS ").append("note_count").append(",0 AS ").append("nb_order").append(" FROM ").append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 91) {
            // The old usn value moves into the new linked_update_count column while usn itself
            // restarts at 0: a row with usn 57 ends with usn 0 and linked_update_count 57.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", 0 AS ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("usn").append(" AS ").append("linked_update_count").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 92) {
            // contact starts as NULL for every row.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", NULL AS ").append("contact").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 94) {
            // This and each later branch copies the previous step's columns as they are and
            // appends values for the added columns, here user_last_updated = 0.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", 0 AS ").append("user_last_updated").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 95) {
            // published_to_business starts at 0 for every row.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", ").append("user_last_updated").append(", 0 AS ").append("published_to_business").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 110) {
            // Both dirty flags, for share_name and for stack, start at 0, in the order createTable
            // declared them.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", ").append("user_last_updated").append(", ").append("published_to_business").append(", 0 AS ").append("share_name_dirty").append(", 0 AS ").append(
                                    "stack_dirty").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 112) {
            // downloaded starts at 0 for every row.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", ").append("user_last_updated").append(", ").append("published_to_business").append(", ").append("share_name_dirty").append(", ").append(
                                    "stack_dirty").append(", 0 AS ").append("downloaded").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 118) {
            // The sort keys are first inserted as NULL and 0 and then computed by the UPDATEs
            // below. The source has no such columns, and the triggers that would compute them are
            // installed only after the rename.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", ").append("user_last_updated").append(", ").append("published_to_business").append(", ").append("share_name_dirty").append(", ").append(
                                    "stack_dirty").append(", ").append("downloaded").append(",  NULL AS ").append("name_string_group").append(",  0 AS ").append("name_num_val").append(",  NULL AS ").append("stack_string_group").append(",  0 AS ").append("stack_num_val").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            sbSQL = new StringBuilder();
            // The same lookup as in the trigger body, applied to all rows at once. A row whose
            // first share_name character has no entry in string_grouping_lookup gets NULL here and
            // is handled by the next statement.
            sbSQL.append("UPDATE ").append(tableNameTmp).append(" SET ").append("name_string_group").append("=").append(" ( SELECT ").append("group_char").append(" FROM ").append("string_grouping_lookup").append(" WHERE ").append("start_char").append("=substr(").append("share_name").append(", 1, 1) )");
            db.execSQL(sbSQL.toString());
            sbSQL = new StringBuilder();
            // Falls back to the uppercased first character only where the lookup produced NULL, so
            // groups found in the lookup are kept.
            sbSQL.append("UPDATE ").append(tableNameTmp).append(" SET ").append("name_string_group").append("=UPPER(substr(").append("share_name").append(", 1, 1)) WHERE ").append("name_string_group").append(" IS NULL ");
            db.execSQL(sbSQL.toString());
            sbSQL = new StringBuilder();
            // Text-to-number conversion by leading digits: "12 Trips" becomes 12, and a name
            // without leading digits becomes 0.
            sbSQL.append(" UPDATE ").append(tableNameTmp).append(" SET ").append("name_num_val").append("=").append("share_name").append(" * 1");
            db.execSQL(sbSQL.toString());
            sbSQL = new StringBuilder();
            // Repeats the lookup, the uppercase fallback and the numeric conversion for stack, so
            // a stack named "7 Archive" ends with stack_num_val 7.
            sbSQL.append("UPDATE ").append(tableNameTmp).append(" SET ").append("stack_string_group").append("=").append(" ( SELECT ").append("group_char").append(" FROM ").append("string_grouping_lookup").append(" WHERE ").append("start_char").append("=substr(").append("stack").append(", 1, 1) )");
            db.execSQL(sbSQL.toString());
            sbSQL = new StringBuilder();
            sbSQL.append("UPDATE ").append(tableNameTmp).append(" SET ").append("stack_string_group").append("=UPPER(substr(").append("stack").append(", 1, 1)) WHERE ").append("stack_string_group").append(" IS NULL ");
            db.execSQL(sbSQL.toString());
            sbSQL = new StringBuilder();
            sbSQL.append(" UPDATE ").append(tableNameTmp).append(" SET ").append("stack_num_val").append("=").append("stack").append(" * 1");
            db.execSQL(sbSQL.toString());
            return;
        } else if (oldVersion == 122) {
            // remote_source must receive a value because it is NOT NULL with no default. Every
            // migrated row gets 0 for it, and also for notebook_usn, service_created and
            // service_updated. Here the source is linked_notebooks and the target is
            // remote_notebooks_new.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", ").append("user_last_updated").append(", ").append("published_to_business").append(", ").append("share_name_dirty").append(", ").append(
                                    "stack_dirty").append(", ").append("downloaded").append(", ").append("name_string_group").append(", ").append("name_num_val").append(", ").append("stack_string_group").append(", ").append("stack_num_val").append(",  0 AS ").append("remote_source").append(",  0 AS ").append("notebook_usn").append(",  0 AS ").append("service_created").append(",  0 AS ").append("service_updated").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else if (oldVersion == 123) {
            // workspace_association_dirty starts at 0, and the result has the same layout that
            // createTable(db) gives new databases.
            sbInsert.append("INSERT INTO ").append(tableNameTmp).append(" SELECT ").append("guid").append(", ").append("usn").append(", ").append("share_name").append(", ").append("user_name").append(", ").append("shard_id").append(", ").append("share_key").append(", ").append("uri").append(", ").append("uploaded").append(", ").append("sync_mode").append(", ").append("notebook_guid").append(", ").append("notestore_url").append(", ").append("web_prefix_url").append(", ").append("stack").append(", ").append("dirty").append(", ").append("permissions").append(", ").append("business_id").append(", ").append("subscription_settings").append(", ").append("are_subscription_settings_dirty").append(", ").append("share_id").append(", ").append("user_id").append(", ").append("needs_catch_up").append(", ").append("note_count").append(", ").append("nb_order").append(", ").append("linked_update_count").append(", ").append("contact").append(", ").append("user_last_updated").append(", ").append("published_to_business").append(", ").append("share_name_dirty").append(", ").append(
                                    "stack_dirty").append(", ").append("downloaded").append(", ").append("name_string_group").append(", ").append("name_num_val").append(", ").append("stack_string_group").append(", ").append("stack_num_val").append(", ").append("remote_source").append(", ").append("notebook_usn").append(", ").append("service_created").append(", ").append("service_updated").append(", 0 AS ").append("workspace_association_dirty").append(" FROM ");
            sbInsert.append(tableName);
            db.execSQL(sbInsert.toString());
            return;
        } else {
            // Reachable only if a version has a branch in createTable but not here, because
            // upgrade calls createTable with the same version first and that call throws for any
            // other version.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }

    }

    /**
     * Creates the table for a new database directly in the 136 layout under remote_notebooks, then
     * installs the triggers and both indices, without the copy, drop and rename that upgrade
     * performs. On an existing remote_notebooks table, CREATE TABLE IF NOT EXISTS leaves the table
     * and its rows in place, while the triggers and indices are still dropped and recreated.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME_VERSION_8_0, 136);
        addTriggers(db, 136, TABLE_NAME_VERSION_8_0);
        createIndices(db, 136, TABLE_NAME_VERSION_8_0);
    }
}
