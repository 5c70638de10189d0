/*
 * Rebuilds the notes table of an Android SQLite database, either fresh at the current layout or
 * one schema step forward from a given old version. upgrade builds notes_new with the layout
 * reached from oldVersion. migrateRows copies every notes row into it by column position and
 * supplies literals for the columns that step adds. Then notes is dropped and notes_new is
 * renamed. addTriggers and createIndices run last because they always address the table named
 * notes. Branches are picked by version, some by exact match and some by range, and an unmatched
 * version ends in a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Holds only static methods and one static logger, so no per-instance state exists. Everything a
 * later call depends on, such as whether notes_new or a trigger already exists, lives in the
 * database itself.
 */
public final class NotesTableUpgrade {
    /**
     * Shared logger. In this class it is used only by the version 118 row migration, to report how
     * long the string-group back-fill took.
     */
    public static final Logger LOGGER = Logger.getLogger(NotesTableUpgrade.class);

    /**
     * Installs the triggers that keep derived columns of notes in step with edits to title and
     * dirty. oldVersion decides how much is installed. 120 and above get the two string-group
     * triggers plus the upload-state trigger, 118 and 119 get only the two string-group triggers,
     * and anything below 118 gets none. SQLite discards a table's triggers when it drops the
     * table, so upgrade must call this after the rename, and every statement names notes directly.
     */
    public static void addTriggers(SQLiteDatabase db, int oldVersion) {
        // Example: createTable(db, tableName) passes 136 and lands here. An upgrade from 120 or
        // 134 also lands here. An upgrade from 118 or 119 takes the next branch instead.
        if (oldVersion >= 120) {
            // CREATE TRIGGER without IF NOT EXISTS fails when the name is already taken. Dropping
            // first lets the statement below always succeed and replace whatever definition an
            // earlier run left behind.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // After each insert, the first UPDATE looks up string_group in string_grouping_lookup
            // by the title's first character. When no lookup row matches, the scalar subquery
            // yields NULL, and the second UPDATE falls back to that character in upper case.
            // title_num_val then gets the title multiplied by 1, which in SQLite turns a leading
            // numeric prefix into a number: "42 ideas" gives 42 and "ideas" gives 0. Each UPDATE
            // finds the new row by guid, the primary key.
            db.execSQL("CREATE TRIGGER notes_insert_string_group " +
                    "AFTER INSERT ON " + "notes" +
                    " FOR EACH ROW " +
                    "BEGIN" +
                    "  UPDATE "+"notes"+" SET "+ "string_group"+"=( SELECT group_char " +
                    "FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE " +
                    "notes.guid = NEW.guid;" +
                    " UPDATE "+"notes"+" SET "+ "string_group"+"=UPPER(substr(NEW.title, 1, 1)) " +
                    "WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                    " UPDATE "+"notes"+" SET "+ "title_num_val"+"=NEW.title * 1 WHERE notes.guid = " +
                    "NEW.guid;" +
                    " END;");
            // Same drop-then-create reasoning as the insert trigger. This trigger fires only when
            // an UPDATE names the title column in its SET list, so edits to other columns leave
            // string_group and title_num_val as they were.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // Repeats the insert trigger's three statements against the new title: lookup first,
            // then the upper-cased first character when the lookup finds nothing, then the numeric
            // prefix. The first UPDATE overwrites string_group with NULL on a miss, so the IS NULL
            // fallback is what keeps a value in the column after every rename. The inner UPDATEs
            // touch only string_group and title_num_val, so they do not re-fire this title
            // trigger.
            db.execSQL("CREATE TRIGGER notes_update_string_group " +
                    "AFTER UPDATE OF " + "title" + " ON " + "notes" +
                    " FOR EACH ROW " +
                    "BEGIN" +
                    "  UPDATE " + "notes" + " SET " + "string_group" + "=( SELECT group_char " +
                    "FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE " +
                    "notes.guid = NEW.guid;" +
                    " UPDATE " + "notes" + " SET " + "string_group" + "=UPPER(substr(NEW.title, 1, 1)) " +
                    "WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                    " UPDATE " + "notes" + " SET " + "title_num_val" + "=NEW.title * 1 WHERE notes.guid = " +
                    "NEW.guid;" +
                    " END;");
            // Installed only in this 120-and-above branch. It ties edits of notes to rows in
            // note_upload_state.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state");
            // No BEFORE or AFTER is given, so SQLite treats this as a BEFORE trigger. It fires for
            // each row when an UPDATE names dirty and the new value is 1, and only if
            // note_upload_state already has a row for that guid; it then sets edited_during_upload
            // to 1 there. The WHEN clause checks only NEW.dirty, so setting dirty=1 on an already
            // dirty note still fires it. Example: note g with an upload-state row, updated with
            // dirty=1, gets edited_during_upload=1; updated with dirty=0, nothing changes.
            db.execSQL("CREATE TRIGGER notes_update_upload_state "+
				"UPDATE OF "+ "dirty" +" ON "+ "notes" +" " +
                    "FOR EACH ROW " +
					"WHEN NEW."+"dirty" +"=1 AND " +
					"EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) " +
					"BEGIN " +
                    "UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; " +
                    "END;");
        } else if (oldVersion >= 118) {
            // Branch for oldVersion 118 and 119. It installs the same two string-group triggers as
            // above, without the upload-state trigger.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // The body is identical to the insert trigger in the branch above. A change to one
            // copy has to be made to the other too; otherwise databases upgraded from 118 or 119
            // would compute string_group and title_num_val differently from fresh ones.
            db.execSQL("CREATE TRIGGER notes_insert_string_group " +
                    "AFTER INSERT ON " + "notes" +
                    " FOR EACH ROW " +
                    "BEGIN" +
                    "  UPDATE "+"notes"+" SET "+ "string_group"+"=( SELECT group_char " +
                    "FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE " +
                    "notes.guid = NEW.guid;" +
                    " UPDATE "+"notes"+" SET "+ "string_group"+"=UPPER(substr(NEW.title, 1, 1)) " +
                    "WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                    " UPDATE "+"notes"+" SET "+ "title_num_val"+"=NEW.title * 1 WHERE notes.guid = " +
                    "NEW.guid;" +
                    " END;");
            // Drop-then-create again, so a repeated call replaces the trigger instead of failing
            // on the existing name.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // The same three-step recompute on title edits as in the 120 branch: lookup,
            // upper-case fallback, numeric prefix.
            db.execSQL("CREATE TRIGGER notes_update_string_group " +
                    "AFTER UPDATE OF " + "title" + " ON " + "notes" +
                    " FOR EACH ROW " +
                    "BEGIN" +
                    "  UPDATE " + "notes" + " SET " + "string_group" + "=( SELECT group_char " +
                    "FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE " +
                    "notes.guid = NEW.guid;" +
                    " UPDATE " + "notes" + " SET " + "string_group" + "=UPPER(substr(NEW.title, 1, 1)) " +
                    "WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                    " UPDATE " + "notes" + " SET " + "title_num_val" + "=NEW.title * 1 WHERE notes.guid = " +
                    "NEW.guid;" +
                    " END;");
        }
    }

    /**
     * Rebuilds the listing indices, and only for oldVersion 118 and above. Indices for versions
     * below 118 come instead from their createTable branch. Every statement names the notes table
     * directly rather than a parameter. So upgrade runs this only after notes_new has been renamed
     * to notes, and createTable(db, tableName) applies it to notes whatever tableName it was
     * given.
     */
    private static void createIndices(SQLiteDatabase db, int oldVersion) {
        // Dropping the old notes table in upgrade also drops every index on it, so for these
        // versions each index the rebuilt table needs is made again here. Example: an upgrade from
        // 111 skips this block and keeps the indices made on notes_new in createTable's 111
        // branch. An upgrade from 118 loses them with the dropped table and gets this set instead.
        if (oldVersion >= 118) {
            // The single-column city, state and country indices built by older createTable
            // branches are removed by these three statements and not recreated at this layout.
            db.execSQL("DROP INDEX IF EXISTS notes_city");
            db.execSQL("DROP INDEX IF EXISTS notes_state");
            db.execSQL("DROP INDEX IF EXISTS notes_country");
            // Index names are shared across the whole database. If an index of this name survived,
            // the IF NOT EXISTS form below would silently keep the old definition instead of
            // building this one, so each index is dropped by name first.
            db.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");

            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_notebook_guid" + " ON " + "notes" + " (" + "notebook_guid" + ");");


            // notes_updated was a single-column index on updated in the 104 and 111 layouts.
            // Dropping it by name is what lets the composite definition below replace it.
            db.execSQL("DROP INDEX IF EXISTS notes_updated");
            // Equality filters come first and the sort key last. A query that fixes is_active and
            // note_restrictions can then read rows newest-first by updated straight from this
            // index.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_updated" + " ON " + "notes" + " (" + "is_active" + "," + "note_restrictions" + "," + "updated" + " DESC);");


            // Same replacement of the older single-column created index from the 104 and 111
            // layouts.
            db.execSQL("DROP INDEX IF EXISTS notes_created");
            // Mirrors notes_updated, with created as the descending sort key after the same two
            // filter columns.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_created" + " ON " + "notes" + " (" + "is_active" + "," + "note_restrictions" + "," + "created" + " DESC);");


            // Replaces any earlier index of this name with the composite title ordering below.
            db.execSQL("DROP INDEX IF EXISTS notes_title");
            // The key is is_active, note_restrictions, string_group under the LOCALIZED collation,
            // string_group again under UNICODE, title_num_val, then title under LOCALIZED.
            // LOCALIZED and UNICODE are collations Android registers on its SQLite connections.
            // string_group and title_num_val are the values the triggers derive from title, so
            // this index serves only an ORDER BY that uses these columns with the same collations
            // and directions in this order.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_title" + " ON " + "notes" + " (" + "is_active" + "," + "note_restrictions" + "," + "string_group" + " COLLATE LOCALIZED ASC, " + "string_group" + " COLLATE UNICODE ASC, " + "title_num_val" + " ASC, " + "title" + " COLLATE LOCALIZED ASC);");


            // Per-notebook variant of notes_title.
            db.execSQL("DROP INDEX IF EXISTS notes_title_nb_guid");
            // notebook_guid comes first, so a listing limited to one notebook can use the same
            // title ordering. Unlike notes_title, title_num_val carries COLLATE LOCALIZED here; a
            // collation affects only comparisons of text values, so numeric values in that column
            // sort the same either way.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_title_nb_guid" + " ON " + "notes" + " (" + "notebook_guid" + "," + "is_active" + "," + "note_restrictions" + "," + "string_group" + " COLLATE LOCALIZED ASC, " + "string_group" + " COLLATE UNICODE ASC, " + "title_num_val" + " COLLATE LOCALIZED ASC," + "title" + " COLLATE LOCALIZED ASC);");

            // content_class gets a single-column index, recreated by name like the others so any
            // older copy is replaced.
            db.execSQL("DROP INDEX IF EXISTS notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_content_class" + " ON " + "notes" + " (" + "content_class" + ");");


            // notes_size first appears in createTable's 111 branch. For 118 and above it must be
            // made here, because the copy from that branch is dropped along with the old notes
            // table.
            db.execSQL("DROP INDEX IF EXISTS notes_size");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_size" + " ON " + "notes" + " (" + "size" + ");");
        }
    }

    /**
     * Public entry for a fresh install: builds notes at the current layout together with its
     * triggers and indices.
     */
    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Passes the fixed name notes, which is also the table the trigger and index statements
        // address, so the table, triggers and indices all land on the same table.
        createTable(db, "notes");
    }

    /**
     * Copies every notes row into tableName for exactly one oldVersion, with a SELECT shaped to
     * the columns createTable built for that version. INSERT ... SELECT without a column list
     * fills target columns by position. The select list must therefore name the old columns in the
     * new table's declared order and put a literal wherever the new layout adds a column; an AS
     * name has no effect on where a value lands. Versions are matched exactly, and any other value
     * ends in the RuntimeException at the bottom.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        // Example for 85: the 30 column names below plus the literal 0 make 31 values, matching
        // the 31 columns of createTable's 85 branch. The 0 lands in state_mask because that column
        // is last in both lists.
        if (oldVersion == 85) {
            // tableName is spliced in unquoted, so it must be a plain identifier such as
            // notes_new. The source is always the table named notes.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",0 AS ")
                    .append("state_mask")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            // If any copied row breaks a constraint of the new table, such as a NULL in a NOT NULL
            // column, this statement throws. notes is then left intact, because the drop in
            // upgrade has not run yet.
            db.execSQL(insertSql.toString());
        } else if (oldVersion == 86) {
            // Version 86: conflict_guid is new and sits before state_mask in createTable's 86
            // branch. NULL therefore fills that slot and the existing state_mask follows it.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("NULL AS ")
                    .append("conflict_guid")
                    .append(",")
                    .append("state_mask")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else if (oldVersion == 88) {
            // Version 88: titleQuality is appended last and filled with -1, the same value as its
            // declared default. StringBuilder.append(int) writes the text -1, producing ",-1 AS
            // titleQuality" in the statement.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append(-1)
                    .append(" AS ")
                    .append("titleQuality")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else if (oldVersion == 97) {
            // Version 97 adds two columns in different places: last_editor_id between
            // conflict_guid and state_mask, and note_restrictions at the end. The select list
            // therefore interleaves "0 AS" literals at those two positions, matching the NOT NULL
            // DEFAULT 0 declared for both.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(", 0 AS ")
                    .append("last_editor_id")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append("titleQuality")
                    .append(",0 AS ")
                    .append("note_restrictions")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else if (oldVersion == 104) {
            // Version 104: only last_viewed is new and comes last. It is filled with 0, since a
            // NULL would break its NOT NULL declaration.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(",")
                    .append("last_editor_id")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append("titleQuality")
                    .append(",")
                    .append("note_restrictions")
                    .append(", 0 AS ")
                    .append("last_viewed")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else if (oldVersion == 97) {
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(", 0 AS ")
                    .append("last_editor_id")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append("titleQuality")
                    .append(",0 AS ")
                    .append("note_restrictions")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else if (oldVersion == 111) {
            // Copy over the existing data, filling the new size and size_delta columns with 0
             String insertSql = "INSERT INTO " + tableName + " SELECT " +
                    "guid" + "," +
                    "notebook_guid" + "," +
                    "title" + "," +
                    "content_length" + "," +
                    "content_hash" + "," +
                    "created" + "," +
                    "updated" + "," +
                    "deleted" + "," +
                    "is_active" + "," +
                    "usn" + "," +
                    "cached" + "," +
                    "dirty" + "," +
                    "city" + "," +
                    "state" + "," +
                    "country" + "," +
                    "subject_date" + "," +
                    "latitude" + "," +
                    "longitude" + "," +
                    "altitude" + "," +
                    "author" + "," +
                    "source" + "," +
                    "source_url" + "," +
                    "source_app" + "," +
                    "note_share_date" + "," +
                    "note_share_key" + "," +
                    "task_date" + "," +
                    "task_complete_date" + "," +
                    "task_due_date" + "," +
                    "place_name" + "," +
                    "content_class" + "," +
                    "conflict_guid" + "," +
                    "last_editor_id" + "," +
                    "state_mask" + "," +
                    "titleQuality" + "," +
                    "note_restrictions" + "," +
                    "last_viewed" + ", 0 AS " +
                    "size" + ", 0 AS " +
                    "size_delta" +
                    " FROM " +
                    "notes" +
                    ";";
            db.execSQL(insertSql);
        } else if (oldVersion == 118) {
            // Version 118: string_group starts as NULL and title_num_val as 0, and the statements
            // after the insert compute both. The string-group triggers are attached only after
            // upgrade renames the table, so nothing else fills them for copied rows.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(",")
                    .append("last_editor_id")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append("titleQuality")
                    .append(",")
                    .append("note_restrictions")
                    .append(",")
                    .append("last_viewed")
                    .append(",")
                    .append("size")
                    .append(",")
                    .append("size_delta")
                    .append(", NULL AS ")
                    .append("string_group")
                    .append(",  0 AS ")
                    .append("title_num_val")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            // The copy must run before the UPDATEs below, which recompute values on rows already
            // present in tableName.
            db.execSQL(insertSql.toString());

            // Wall-clock start for the timing logged below. It covers the three UPDATE statements
            // but not the copy above.
            long startTime = System.currentTimeMillis();
            // First pass, with no WHERE clause, so every copied row gets the group_char for its
            // title's first character, or NULL when string_grouping_lookup has no row for it. A
            // title whose first character the lookup lacks stays NULL here and is picked up by the
            // next statement.
            db.execSQL(new StringBuilder().append("UPDATE ").append(tableName).append(" SET ")
                    .append("string_group")
                    .append("=")
                    .append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )")
                    .toString());
            // The second pass touches only rows the lookup left NULL, giving them the first
            // character of the title in upper case. Order matters: run first, its values would be
            // overwritten with NULL by the lookup pass on every miss.
            final StringBuilder string_group_update = new StringBuilder()
                    .append("UPDATE ")
                    .append(tableName)
                    .append(" SET ").append("string_group")
                    .append("=UPPER(substr(").append("title")
                    .append(", 1, 1)) WHERE ").append("string_group")
                    .append(" IS NULL ");

                // This is the same fallback the triggers apply, so copied rows and rows inserted
                // later end up grouped alike.
                db.execSQL(string_group_update.toString());
                // Stores the numeric prefix of each title, as the triggers do. "7 wonders" becomes
                // 7, "3.5 notes" becomes 3.5, and a title with no leading number becomes 0.
                // title_num_val has no declared type, so these values are kept as the numbers they
                // evaluate to.
                db.execSQL(new StringBuilder()
                        .append(" UPDATE ").append(tableName).append(" SET ").append("title_num_val")
                        .append("=").append("title").append(" * 1")
                        .toString());

            long endTime = System.currentTimeMillis();
            // The logged figure is the difference in milliseconds, written without a unit. A start
            // of 1000 and an end of 1450 log 450.
            String message = new StringBuilder()
                    .append("Time to fill in string group column for notes table: ")
                    .append(endTime - startTime).toString();
            LOGGER.info(message);
        } else if (oldVersion == 119) {
            // Version 119: unjoined_nb_shard is new, appended last and filled with NULL, which its
            // plain TEXT declaration allows.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(",")
                    .append("last_editor_id")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append("titleQuality")
                    .append(",")
                    .append("note_restrictions")
                    .append(",")
                    .append("last_viewed")
                    .append(",")
                    .append("size")
                    .append(",")
                    .append("size_delta")
                    .append(",")
                    .append("string_group")
                    .append(", ")
                    .append("title_num_val")
                    .append(", ")
                    .append(" NULL AS ")
                    .append("unjoined_nb_shard")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else if (oldVersion == 120) {
            // Version 120: createTable's 119-and-above layout is unchanged, so every column is
            // copied as is. What this branch adds is a row filter applied after the copy.
            final StringBuilder additiveInsert = new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ").append("guid")
                    .append(",").append("notebook_guid")
                    .append(",").append("title")
                    .append(",").append("content_length")
                    .append(",").append("content_hash")
                    .append(",").append("created")
                    .append(",").append("updated")
                    .append(",").append("deleted")
                    .append(",").append("is_active")
                    .append(",").append("usn")
                    .append(",").append("cached")
                    .append(",").append("dirty")
                    .append(",").append("city")
                    .append(",").append("state")
                    .append(",").append("country")
                    .append(",").append("subject_date")
                    .append(",").append("latitude")
                    .append(",").append("longitude")
                    .append(",").append("altitude")
                    .append(",").append("author")
                    .append(",").append("source")
                    .append(",").append("source_url")
                    .append(",").append("source_app")
                    .append(",").append("note_share_date")
                    .append(",").append("note_share_key")
                    .append(",").append("task_date")
                    .append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("size").append(",")
                    .append("size_delta").append(",")
                    .append("string_group").append(", ")
                    .append("title_num_val").append(", ")
                    .append("unjoined_nb_shard").append(" FROM ")
                    .append("notes").append(";");

            // The copy must finish first, because the DELETE below finds its targets by joining
            // tableName, not the old notes table.
            db.execSQL(additiveInsert.toString());

            // Remove copied rows that are unrestricted public shared notes
            final StringBuilder deletePublicShared = new StringBuilder()
                    .append("DELETE FROM ").append(tableName)
                    .append(" WHERE ").append("guid")
                    .append(" IN ")
                    .append("( SELECT ")
                    .append(tableName).append(".")
                    .append("guid").append(" FROM ")
                    .append(tableName).append(" JOIN ")
                    .append("note_attribs_map_data").append(" ON ")
                    .append(tableName).append(".")
                    .append("guid").append("=")
                    .append("note_attribs_map_data").append(".")
                    .append("guid").append(" WHERE ")
                    .append("key").append("=\'")
                    .append("PUBLIC_SHARED_NOTE").append("\' AND ")
                    .append("note_restrictions").append("=0)");

            // The subquery joins tableName to note_attribs_map_data on guid. It keeps notes that
            // have a PUBLIC_SHARED_NOTE key and a note_restrictions of 0; a note with any nonzero
            // note_restrictions stays even if it carries that key. A note matched by several
            // attribute rows is still deleted once, since IN tests only membership.
            db.execSQL(deletePublicShared.toString());
        } else if (oldVersion == 134) {
            // Version 134: highest_service_level is appended last and filled with NULL, matching
            // its DEFAULT NULL. The other 41 columns of the 119-and-above layout are copied
            // unchanged, giving 42 values.
            final StringBuilder insertSql = new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid")
                    .append(",")
                    .append("notebook_guid")
                    .append(",")
                    .append("title")
                    .append(",")
                    .append("content_length")
                    .append(",")
                    .append("content_hash")
                    .append(",")
                    .append("created")
                    .append(",")
                    .append("updated")
                    .append(",")
                    .append("deleted")
                    .append(",")
                    .append("is_active")
                    .append(",")
                    .append("usn")
                    .append(",")
                    .append("cached")
                    .append(",")
                    .append("dirty")
                    .append(",")
                    .append("city")
                    .append(",")
                    .append("state")
                    .append(",")
                    .append("country")
                    .append(",")
                    .append("subject_date")
                    .append(",")
                    .append("latitude")
                    .append(",")
                    .append("longitude")
                    .append(",")
                    .append("altitude")
                    .append(",")
                    .append("author")
                    .append(",")
                    .append("source")
                    .append(",")
                    .append("source_url")
                    .append(",")
                    .append("source_app")
                    .append(",")
                    .append("note_share_date")
                    .append(",")
                    .append("note_share_key")
                    .append(",")
                    .append("task_date")
                    .append(",")
                    .append("task_complete_date")
                    .append(",")
                    .append("task_due_date")
                    .append(",")
                    .append("place_name")
                    .append(",")
                    .append("content_class")
                    .append(",")
                    .append("conflict_guid")
                    .append(",")
                    .append("last_editor_id")
                    .append(",")
                    .append("state_mask")
                    .append(",")
                    .append("titleQuality")
                    .append(",")
                    .append("note_restrictions")
                    .append(",")
                    .append("last_viewed")
                    .append(",")
                    .append("size")
                    .append(",")
                    .append("size_delta")
                    .append(",")
                    .append("string_group")
                    .append(", ")
                    .append("title_num_val")
                    .append(", ")
                    .append("unjoined_nb_shard")
                    .append(",  NULL AS ")
                    .append("highest_service_level")
                    .append(" FROM ")
                    .append("notes")
                    .append(";");

            db.execSQL(insertSql.toString());
        } else {
            // Within upgrade, createTable throws first for versions it has no branch for, such as
            // 87. This line is therefore reached for values createTable covers by range but no
            // branch here names, such as 121 or 135, and then only after notes_new has been
            // created and emptied. RuntimeException is unchecked and is not a SQLException, so
            // callers catching only the declared type will not catch it.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Runs one schema step in a fixed order: build notes_new, empty it, copy rows, drop notes,
     * rename notes_new to notes, then reattach triggers and indices. The copy reads from notes, so
     * it must precede the drop. addTriggers and createIndices name notes, so they must follow the
     * rename. Dropping notes discards its triggers and indices, which is why they are rebuilt
     * last. No transaction is begun here, and any exception propagates from the step that raised
     * it.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // CREATE TABLE IF NOT EXISTS keeps any notes_new left by an earlier run, whatever its rows
        // and columns.
        createTable(db, "notes_new", oldVersion);
        // Emptying the table means the copy below cannot collide on guid, the primary key, with
        // rows left over from such a run.
        db.execSQL("DELETE FROM " + "notes_new" + ";");
        // If this step fails, notes still holds all its data, since nothing has been dropped yet.
        migrateRows(db, "notes_new", oldVersion);
        // The old table's triggers and indices are discarded along with it.
        db.execSQL("DROP TABLE "+"notes");
        // Indices created on notes_new by the older createTable branches stay attached across the
        // rename and keep their notes_* names.
        db.execSQL("ALTER TABLE "+"notes_new"+" RENAME TO "+"notes");
        // For oldVersion below 118 this installs nothing.
        addTriggers(db, oldVersion);
        // Same threshold: for oldVersion below 118 the indices come only from createTable's branch
        // for that version.
        createIndices(db, oldVersion);
    }

    /**
     * Builds tableName at the current layout, then attaches triggers and indices to the table
     * named notes.
     */
    public static void createTable(final SQLiteDatabase db, String tableName) throws SQLException {
        // 136 falls into the 134-and-above range, giving the 42-column layout that ends with
        // highest_service_level.
        createTable(db, tableName, 136);
        // 136 is above 120, so all three triggers are installed. They attach to notes, not to
        // tableName, so a table named notes must already exist or the statements fail.
        addTriggers(db, 136);
        // These indices likewise target notes regardless of tableName, using the 118-and-above
        // set.
        createIndices(db, 136);
    }

    /**
     * Creates tableName with the column layout for the given version. The two range checks come
     * first, larger range first, so 134 and up wins over 119 and up. 85, 86, 88, 97, 104, 111 and
     * 118 are matched exactly, and anything else throws. The exact branches from 85 to 111 also
     * make their own indices, while the range branches and 118 create only the table. IF NOT
     * EXISTS leaves an existing table of that name untouched, whatever its columns.
     */
    private static void createTable(final SQLiteDatabase db, String tableName, int version) throws SQLException {
        // Example: 136 and 134 land here, while 133 and 120 fall to the next branch.
        if (version >= 134) {
            // SQLite uses declared types such as VARCHAR(36) and char(16) only for type affinity
            // and does not enforce their lengths, so a longer guid or title is stored in full. The
            // guid PRIMARY KEY rejects a duplicate guid on insert. title_num_val has no declared
            // type, so it keeps whatever number or text is written to it.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT, ")
                    .append("highest_service_level")
                    .append(" INTEGER DEFAULT NULL);");

            db.execSQL(sql.toString());
        } else if (version >= 119) {
            // Versions 119 to 133 get the layout above minus highest_service_level: 41 columns
            // ending with unjoined_nb_shard.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT);");

            db.execSQL(sql.toString());
        } else if (version == 85) {
            // Version 85: the oldest layout handled, 31 columns ending with state_mask, and the
            // only branch without conflict_guid.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0);");

            db.execSQL(sql.toString());

            // Unlike the later branches, these two index statements name notes rather than
            // tableName and do not drop first. IF NOT EXISTS therefore keeps any index of the same
            // name that already exists.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_notebook_guid" + " ON " + "notes" + " (" + "notebook_guid" + ");");

            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_content_class" + " ON " + "notes" + " (" + "content_class" + ");");
        } else if (version == 86) {
            // Version 86: the 85 layout with conflict_guid inserted before state_mask.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0);");

            db.execSQL(sql.toString());

            // Index names are global to the database, so the old table's notes_notebook_guid would
            // make the IF NOT EXISTS below do nothing. Dropping it lets the index be built on
            // tableName. The old notes table then goes without this index until upgrade drops that
            // table.
            db.execSQL("DROP INDEX IF EXISTS " + "notes_notebook_guid");
            final StringBuilder createIndexNotebookGuid = new StringBuilder();
            // Built on tableName, which during upgrade is notes_new, so after the rename this
            // index belongs to notes.
            createIndexNotebookGuid.append("CREATE INDEX IF NOT EXISTS ").append( "notes_notebook_guid")
                    .append(" ON ").append( tableName)
                    .append(" (").append( "notebook_guid")
                    .append(");");

            db.execSQL(createIndexNotebookGuid.toString());

            // Same drop-then-create for the content_class index, for the same global-name reason.
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_content_class");
            final StringBuilder createContentTags = new StringBuilder();
            createContentTags.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_content_class")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "content_class")
                    .append(");");

            db.execSQL(createContentTags.toString());

            // These index is used for geolocation information
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_city");
            // The city, state and country indices follow the same pattern. Every branch from 86 to
            // 111 builds them, and createIndices drops them for 118 and later.
            final StringBuilder createCity = new StringBuilder();
            createCity.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_city")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "city")
                    .append(");");

            db.execSQL(createCity.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_state");
            final StringBuilder createState = new StringBuilder();
            createState.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_state")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "state")
                    .append(");");

            db.execSQL(createState.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_country");
            final StringBuilder createCountry = new StringBuilder();
            createCountry.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_country")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "country")
                    .append(");");

            db.execSQL(createCountry.toString());
        } else if (version == 88) {
            // Version 88: the 86 layout plus titleQuality, placed last with default -1.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(");");

            db.execSQL(sql.toString());

            // The same five indices as in the 86 branch, each dropped by name and rebuilt on
            // tableName.
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_notebook_guid");
            final StringBuilder createIndexNotebookGuid = new StringBuilder();
            createIndexNotebookGuid.append("CREATE INDEX IF NOT EXISTS ").append(  "notes_notebook_guid")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "notebook_guid")
                    .append(");");

            db.execSQL(createIndexNotebookGuid.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_content_class");
            final StringBuilder createContentTags = new StringBuilder();
            createContentTags.append("CREATE INDEX IF NOT EXISTS ").append(  "notes_content_class")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "content_class")
                    .append(");");

            db.execSQL(createContentTags.toString());

            // These index is used for geolocation information
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_city");
            final StringBuilder createCity = new StringBuilder();
            createCity.append("CREATE INDEX IF NOT EXISTS ").append(  "notes_city")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "city")
                    .append(");");

            db.execSQL(createCity.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_state");
            final StringBuilder createState = new StringBuilder();
            createState.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_state")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "state")
                    .append(");");

            db.execSQL(createState.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_country");
            final StringBuilder createCountry = new StringBuilder();
            createCountry.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_country")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "country")
                    .append(");");

            db.execSQL(createCountry.toString());
        } else if (version == 97) {
            // Version 97 adds last_editor_id between conflict_guid and state_mask, and
            // note_restrictions at the end. Both are NOT NULL DEFAULT 0, and the copy in
            // migrateRows fills them with 0.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0 );");

            db.execSQL(sql.toString());

            // These indices are identical to the ones in the 86 and 88 branches.
            db.execSQL("DROP INDEX IF EXISTS " + "notes_notebook_guid");
            final StringBuilder createIndexNotebookGuid = new StringBuilder();
            createIndexNotebookGuid.append("CREATE INDEX IF NOT EXISTS ").append( "notes_notebook_guid")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "notebook_guid")
                    .append(");");

            db.execSQL(createIndexNotebookGuid.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_content_class");
            final StringBuilder createContentTags = new StringBuilder();
            createContentTags.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_content_class")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "content_class")
                    .append(");");

            db.execSQL(createContentTags.toString());

            // These index is used for geolocation information
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_city");
            final StringBuilder createCity = new StringBuilder();
            createCity.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_city")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "city")
                    .append(");");

            db.execSQL(createCity.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_state");
            final StringBuilder createState = new StringBuilder();
            createState.append("CREATE INDEX IF NOT EXISTS ").append(  "notes_state")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "state")
                    .append(");");

            db.execSQL(createState.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_country");
            final StringBuilder createCountry = new StringBuilder();
            createCountry.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_country")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "country")
                    .append(");");

            db.execSQL(createCountry.toString());
        } else if (version == 104) {
            // Version 104: the 97 layout with last_viewed appended, NOT NULL DEFAULT 0.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0 );");

            db.execSQL(sql.toString());

            // The first five indices repeat the earlier branches. This layout also adds
            // single-column indices on updated and created.
            db.execSQL("DROP INDEX IF EXISTS " + "notes_notebook_guid");
            final StringBuilder createIndexNotebookGuid = new StringBuilder();
            createIndexNotebookGuid.append("CREATE INDEX IF NOT EXISTS ").append( "notes_notebook_guid")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "notebook_guid")
                    .append(");");

            db.execSQL(createIndexNotebookGuid.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "notes_content_class");
            final StringBuilder createContentTags = new StringBuilder();
            createContentTags.append("CREATE INDEX IF NOT EXISTS ").append( "notes_content_class")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "content_class")
                    .append(");");

            db.execSQL(createContentTags.toString());

            // These index is used for geolocation information
            db.execSQL("DROP INDEX IF EXISTS " + "notes_city");
            final StringBuilder createCity = new StringBuilder();
            createCity.append("CREATE INDEX IF NOT EXISTS " ).append( "notes_city")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "city")
                    .append(");");

            db.execSQL(createCity.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "notes_state");
            final StringBuilder createState = new StringBuilder();
            createState.append("CREATE INDEX IF NOT EXISTS " ).append( "notes_state")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "state")
                    .append(");");

            db.execSQL(createState.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_country");
            final StringBuilder createCountry = new StringBuilder();
            createCountry.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_country")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "country")
                    .append(");");

            db.execSQL(createCountry.toString());

            // For 118 and up, createIndices drops this name and replaces it with a composite on
            // is_active, note_restrictions and updated.
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_updated");
            final StringBuilder createUpdated = new StringBuilder();
            createUpdated.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_updated")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "updated")
                    .append(");");

            db.execSQL(createUpdated.toString());

            // created gets the same treatment, becoming a composite in createIndices for 118 and
            // up.
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_created");
            final StringBuilder createCreated = new StringBuilder();
            createCreated.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_created")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "created")
                    .append(");");

            db.execSQL(createCreated.toString());
        } else if (version == 111) {
            // Version 111: the 104 layout with size and size_delta appended, both NOT NULL DEFAULT
            // 0.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0 );");
            db.execSQL(sql.toString());

            // Seven indices in all: the five shared with older branches, the updated and created
            // indices from 104, and a new one on size.
            db.execSQL("DROP INDEX IF EXISTS " + "notes_notebook_guid");
            final StringBuilder createIndexNotebookGuid = new StringBuilder();
            createIndexNotebookGuid.append("CREATE INDEX IF NOT EXISTS ").append( "notes_notebook_guid")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "notebook_guid")
                    .append(");");

            db.execSQL(createIndexNotebookGuid.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "notes_content_class");
            final StringBuilder createContentTags = new StringBuilder();
            createContentTags.append("CREATE INDEX IF NOT EXISTS ").append( "notes_content_class")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "content_class")
                    .append(");");

            db.execSQL(createContentTags.toString());

            // These index is used for geolocation information
            db.execSQL("DROP INDEX IF EXISTS " + "notes_city");
            final StringBuilder createCity = new StringBuilder();
            createCity.append("CREATE INDEX IF NOT EXISTS " ).append( "notes_city")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "city")
                    .append(");");

            db.execSQL(createCity.toString());

            db.execSQL("DROP INDEX IF EXISTS " + "notes_state");
            final StringBuilder createState = new StringBuilder();
            createState.append("CREATE INDEX IF NOT EXISTS " ).append( "notes_state")
                    .append(" ON ").append( tableName)
                    .append(" (" ).append( "state")
                    .append(");");

            db.execSQL(createState.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_country");
            final StringBuilder createCountry = new StringBuilder();
            createCountry.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_country")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "country")
                    .append(");");

            db.execSQL(createCountry.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_updated");
            final StringBuilder createUpdated = new StringBuilder();
            createUpdated.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_updated")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "updated")
                    .append(");");

            db.execSQL(createUpdated.toString());

            db.execSQL("DROP INDEX IF EXISTS " +  "notes_created");
            final StringBuilder createCreated = new StringBuilder();
            createCreated.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_created")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "created")
                    .append(");");

            db.execSQL(createCreated.toString());

            // notes_size is made here for the first time. createIndices recreates it for 118 and
            // later, because in those upgrades this copy is dropped along with the old notes
            // table.
            db.execSQL("DROP INDEX IF EXISTS " +  "notes_size");
            final StringBuilder createSize = new StringBuilder();
            createSize.append("CREATE INDEX IF NOT EXISTS " ).append(  "notes_size")
                    .append(" ON ").append(  tableName)
                    .append(" (" ).append( "size")
                    .append(");");

            db.execSQL(createSize.toString());
        } else if (version == 118) {
            // Version 118: the 111 layout plus string_group and title_num_val, with no indices;
            // createIndices builds them once the table carries the notes name. titleQuality's
            // default is written as (-1) here and as -1 elsewhere, and SQLite stores the same
            // value for both.
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT (")
                    .append(-1)
                    .append("),")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0);");

            db.execSQL(sql.toString());
        } else if (version == 119) {
            final StringBuilder sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT);");

            db.execSQL(sql.toString());
        } else {
            // Reached for versions below 119 that no branch names, such as 87 or 100. Within
            // upgrade this happens before anything is created, so the database is unchanged.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
