/*
 * Builds and migrates the SQLite table linked_notes, whose rows are keyed by the pair of guid and
 * linked_notebook_guid, across a chain of numbered schema versions. A fresh install goes through
 * createTable(database), which makes the newest layout and then adds triggers and indices on it.
 * An existing database goes through upgrade, which builds the target layout under the name
 * linked_notes_new, copies the rows across with fixed values for the columns that version adds,
 * drops the old table, renames the new one into its place, and then restores triggers and indices.
 * The triggers keep the derived columns string_group and title_num_val in step with title. Version
 * thresholds in addTriggers and createIndices decide which triggers and indices exist for a given
 * schema.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Holds only static members and is never instantiated here. Every method works on the
 * SQLiteDatabase passed in and keeps no state between calls, so each call reads the table's
 * current shape from the database itself rather than from anything held in this class.
 */
public final class LinkedNotesTableUpgrade {
   /**
    * Used in this class only by the version 118 branch of migrateRows, which logs how many
    * milliseconds the backfill of string_group and title_num_val took.
    */
   public static final Logger LOGGER = Logger.getLogger(LinkedNotesTableUpgrade.class);

   /**
    * Each block is gated by its own minimum version, and the blocks do not exclude each other, so
    * higher versions get every trigger of the lower thresholds as well. For example, version 136
    * passes both checks and gets the was_moved trigger plus the three triggers of the second
    * block; version 118 gets only the second block; version 104 gets no triggers at all.
    * createTable(database) and upgrade both call this after the table exists, because a trigger
    * cannot be created on a table that is not there yet.
    */
   public static void addTriggers(SQLiteDatabase database, int version) {
      // The was_moved column first appears in the version 126 layout built by createTable, so this
      // trigger is only made for 126 and later; creating it earlier would fail because its WHEN
      // clause names a column the table lacks.
      if(version >= 126) {
         // Dropping first lets the method be run again on a database that already has the trigger;
         // CREATE TRIGGER here has no IF NOT EXISTS and would raise an error if a trigger of that
         // name were still present.
         database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_was_moved");
         // After any update that leaves a row with dirty 0 and was_moved 1, sets was_moved back to
         // 0 on every row whose guid equals the updated row's guid, whatever its
         // linked_notebook_guid. The inner UPDATE writes was_moved=0, so if it fires this trigger
         // again the WHEN test fails on the new values and no further update follows. Example: a
         // row updated to dirty=0 while was_moved=1 ends with was_moved=0.
         database.execSQL("CREATE TRIGGER linked_notes_update_was_moved AFTER UPDATE ON linked_notes WHEN NEW.dirty=0 AND NEW.was_moved=1 BEGIN UPDATE linked_notes SET was_moved=0 WHERE guid=NEW.guid; END;");
      }

      // string_group and title_num_val first appear in the version 118 layout, which is why every
      // trigger that writes them is gated at 118.
      if(version >= 118) {
         // The same body serves both the insert and the title-update trigger, with the table name
         // filled into all six placeholders. Order matters: the lookup assignment sets
         // string_group to NULL when no start_char matches the first character of the title, and
         // only then does the second statement fill the still-NULL rows with that character
         // upper-cased. The third statement stores title * 1, which SQLite evaluates from the
         // longest leading numeric prefix: a title of 12 apples gives 12, and a title with no
         // leading digits gives 0.
         String triggerBody = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;", new Object[]{"linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes"});
         // Removed before being recreated so a rerun, or a rebuild after a rename, does not meet
         // an existing trigger of the same name.
         database.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
         StringBuilder builder = new StringBuilder();
         // Fires once per inserted row, so rows added through normal inserts get string_group and
         // title_num_val right away. Rows copied by migrateRows are inserted before upgrade calls
         // this method, so this trigger does not exist yet for them; that is why the version 118
         // migration fills those columns itself.
         database.execSQL(builder.append("CREATE TRIGGER ").append("linked_notes_insert_string_group").append(" AFTER INSERT ON ").append("linked_notes").append(" FOR EACH ROW BEGIN ").append(triggerBody).append(" END;").toString());
         // Dropped for the same rerun reason as the insert trigger above.
         database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
         builder = new StringBuilder();
         // AFTER UPDATE OF title fires only when title is among the columns being set, so updates
         // that touch other columns leave string_group and title_num_val alone. The body writes
         // string_group and title_num_val but not title, so its own updates do not fire this
         // trigger again.
         database.execSQL(builder.append("CREATE TRIGGER ").append("linked_notes_update_string_group").append(" AFTER UPDATE OF ").append("title").append(" ON ").append("linked_notes").append(" FOR EACH ROW BEGIN ").append(triggerBody).append(" END;").toString());
         database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
         // No BEFORE or AFTER is given, so SQLite treats this as a BEFORE trigger. It fires when
         // an update of dirty leaves the new value at 1 and note_upload_state has a row whose
         // note_guid equals the old guid, and then sets edited_during_upload to 1 on that row. A
         // row with no matching note_upload_state entry is left untouched.
         database.execSQL("CREATE TRIGGER linked_notes_update_upload_state UPDATE OF dirty ON linked_notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
      } else if(version >= 118) {
         String triggerBody = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;", new Object[]{"linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes"});
         database.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
         StringBuilder builder = new StringBuilder();
         database.execSQL(builder.append("CREATE TRIGGER ").append("linked_notes_insert_string_group").append(" AFTER INSERT ON ").append("linked_notes").append(" FOR EACH ROW BEGIN ").append(triggerBody).append(" END;").toString());
         database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
         builder = new StringBuilder();
         database.execSQL(builder.append("CREATE TRIGGER ").append("linked_notes_update_string_group").append(" AFTER UPDATE OF ").append("title").append(" ON ").append("linked_notes").append(" FOR EACH ROW BEGIN ").append(triggerBody).append(" END;").toString());
      }

   }

   /**
    * Only schemas of version 118 and later get indices from here; for 85 to 104 the indices are
    * made inside createTable itself. Below 118 this method does nothing, so calling it from
    * upgrade with an older version is harmless.
    */
   private static void createIndices(SQLiteDatabase database, int version) {
      if(version >= 118) {
         // The city, state and country indices are created by the 86 to 104 layouts; from 118 on
         // they are removed and not made again.
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
         // Each index is dropped before it is created so that an older index with the same name
         // but different columns gives way to the new definition. Without the drop, CREATE INDEX
         // IF NOT EXISTS would see the name taken and keep the old columns.
         database.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
         database.execSQL("DROP INDEX IF EXISTS linked_notes_title");
         // The columns follow the order a title sort needs: active flag first, then the group
         // letter under both the LOCALIZED and UNICODE collations that Android registers, then the
         // numeric value of the title, then the title itself. A query whose ORDER BY matches this
         // prefix can read rows in index order instead of sorting them.
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title ON linked_notes (is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
         database.execSQL("DROP INDEX IF EXISTS linked_notes_title_nb_guid");
         // Same key as linked_notes_title with notebook_guid in front, so a query limited to one
         // notebook_guid can use the index for both the filter and the sort.
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title_nb_guid ON linked_notes (notebook_guid,is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
         database.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
         // Single-column index on content_class, the same definition the older layouts created
         // inside createTable.
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
         database.execSQL("DROP INDEX IF EXISTS linked_notes_updated");
         // Replaces the single-column index on updated made by the version 104 layout. For
         // example, a database upgraded to 104 has linked_notes_updated on (updated); at 118 that
         // index is dropped here and rebuilt on is_active, note_restrictions and updated in
         // descending order.
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_updated ON linked_notes (is_active,note_restrictions,updated DESC);");
         database.execSQL("DROP INDEX IF EXISTS linked_notes_created");
         // Replaces the version 104 single-column index on created in the same way, so filters on
         // is_active and note_restrictions can be combined with newest-first order by creation
         // time.
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_created ON linked_notes (is_active,note_restrictions,created DESC);");
      }

   }

   /**
    * Builds a new install straight at version 136. createTable finds no branch for 136 and,
    * because 136 is not below 134, takes its last branch, which includes highest_service_level.
    * addTriggers then adds all four triggers, since 136 passes both its checks, and createIndices
    * adds the 118-and-later indices. The table is created first because triggers and indices both
    * refer to it.
    */
   public static void createTable(SQLiteDatabase database) throws SQLException {
      createTable(database, "linked_notes", 136);
      addTriggers(database, 136);
      createIndices(database, 136);
   }

   // Copies the rows of linked_notes into the given table, filling in the columns added by the given schema version.
   private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
      // Every branch builds INSERT INTO the target SELECT from linked_notes with no column list,
      // so SQLite matches columns by position: the SELECT must name the old columns in exactly the
      // order the new layout declares them, with each new column given as a constant at its own
      // position. The listed old columns are those of the layout just before this version, so
      // linked_notes must already have that shape. Only 85, 86, 88, 97, 104, 118, 126 and 134 are
      // handled.
      if(version == 85) {
         StringBuilder builder = new StringBuilder();
         // The target is the table name passed in, which upgrade sets to linked_notes_new, while
         // the source is always the live linked_notes.
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         // The version 85 layout ends with state_mask after last_editor_id, so the copy puts the
         // constant 0 in that last position, matching the column's default of 0.
         builder.append("last_editor_id").append(", 0 AS ");
         // The statement ends as last_editor_id, 0 AS state_mask FROM linked_notes; the alias is
         // only a label, since the position alone decides which column receives the value.
         database.execSQL(builder.append("state_mask").append(" FROM ").append("linked_notes").toString());
      } else if(version == 86) {
         // Version 86 places conflict_guid before state_mask, so the new constant goes between
         // last_editor_id and the existing state_mask rather than at the end.
         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         // NULL is used for conflict_guid because that column is a nullable TEXT with no default
         // in the version 86 layout.
         builder.append("last_editor_id").append(", NULL AS ");
         builder.append("conflict_guid").append(", ");
         // The old state_mask is copied after the inserted NULL; swapping these two would write
         // the mask into conflict_guid and NULL into state_mask.
         builder.append("state_mask").append(" FROM ");
         database.execSQL(builder.append("linked_notes").toString());
      } else if(version == 88) {
         // Version 88 adds titleQuality after state_mask, so every existing row gets the value
         // placed at the end of the select list.
         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         builder.append("last_editor_id").append(", ");
         builder.append("conflict_guid").append(", ");
         builder.append("state_mask").append(",");
         // Appending the int -1 yields the text -1, so the tail reads state_mask,-1 AS
         // titleQuality FROM linked_notes. The value matches the DEFAULT -1 that the version 88
         // layout declares for the column, so copied rows look the same as rows inserted without a
         // titleQuality.
         database.execSQL(builder.append(-1).append(" AS ").append("titleQuality").append(" FROM ").append("linked_notes").toString());
      } else if(version == 97) {
         // Version 97 adds note_restrictions after titleQuality; the old rows are given 0, the
         // same as that column's NOT NULL DEFAULT 0.
         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         builder.append("last_editor_id").append(", ");
         builder.append("conflict_guid").append(", ");
         builder.append("state_mask").append(",");
         // A missing note_restrictions value would break the NOT NULL rule on that column, so the
         // copy supplies 0 explicitly rather than leaving it out.
         builder.append("titleQuality").append(", 0 AS ");
         builder.append("note_restrictions").append(" FROM ");
         database.execSQL(builder.append("linked_notes").toString());
      } else if(version == 104) {
         // Version 104 adds last_viewed after note_restrictions and fills it with 0 for every
         // copied row, matching the column's NOT NULL DEFAULT 0.
         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         builder.append("last_editor_id").append(", ");
         builder.append("conflict_guid").append(", ");
         builder.append("state_mask").append(",");
         builder.append("titleQuality").append(",");
         builder.append("note_restrictions").append(", 0 AS ");
         database.execSQL(builder.append("last_viewed").append(" FROM ").append("linked_notes").toString());
      } else if(version == 118) {
         // Version 118 adds string_group and title_num_val. They are copied in as NULL and 0 and
         // then computed by the three UPDATE statements below, because the triggers that normally
         // fill them are only created after upgrade has finished copying rows.
         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         builder.append("last_editor_id").append(", ");
         builder.append("conflict_guid").append(", ");
         builder.append("state_mask").append(",");
         builder.append("titleQuality").append(",");
         builder.append("note_restrictions").append(",");
         // NULL for string_group is allowed since that column is nullable TEXT; title_num_val is
         // NOT NULL, so it starts at 0 until the backfill runs.
         builder.append("last_viewed").append(", NULL AS ");
         builder.append("string_group").append(", 0 AS ");
         database.execSQL(builder.append("title_num_val").append(" FROM ").append("linked_notes").toString());
         // Start time for the log line below; the timing covers only the three backfill UPDATE
         // statements, not the row copy before them.
         long startTime = System.currentTimeMillis();
         StringBuilder updateBuilder = new StringBuilder();
         // These statements repeat the trigger body of addTriggers but run on the whole new table
         // at once, with no WHERE on guid, and in the same order.
         updateBuilder.append("UPDATE ").append(tableName).append(" SET ").append("string_group").append("=");
         // The correlated subquery looks up the first character of each row's title in
         // string_grouping_lookup and yields NULL when nothing matches, so after this step
         // unmatched rows have a NULL string_group.
         database.execSQL(updateBuilder.append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )").toString());
         updateBuilder = new StringBuilder();
         updateBuilder.append("UPDATE ").append(tableName).append(" SET ").append("string_group").append("=UPPER(substr(").append("title");
         // Runs after the lookup so it only touches rows the lookup left NULL; for example a title
         // starting with q and having no lookup entry gets Q. Reversing the two steps would let
         // the lookup overwrite this fallback with NULL again.
         database.execSQL(updateBuilder.append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
         updateBuilder = new StringBuilder();
         updateBuilder.append(" UPDATE ").append(tableName).append(" SET ").append("title_num_val");
         // Sets title_num_val from the title's leading numeric prefix for every row, so a title of
         // 7 wonders gets 7 and a title without leading digits gets 0.
         database.execSQL(updateBuilder.append("=").append("title").append(" * 1").toString());
         // Logs the elapsed milliseconds, for example 250 when the three updates took a quarter of
         // a second.
         LOGGER.info(new StringBuilder().append("Time to fill in string group column for linked notes table: ").append(System.currentTimeMillis() - startTime).toString());
      } else if(version == 126) {
         // Version 126 adds was_moved as the last column and gives every copied row 0, the same as
         // its NOT NULL DEFAULT 0, so no copied row starts out marked as moved.
         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         builder.append("last_editor_id").append(", ");
         builder.append("conflict_guid").append(", ");
         builder.append("state_mask").append(",");
         builder.append("titleQuality").append(",");
         builder.append("note_restrictions").append(",");
         builder.append("last_viewed").append(",");
         builder.append("string_group").append(",");
         builder.append("title_num_val").append(", 0 AS ");
         builder.append("was_moved").append(" FROM ");
         database.execSQL(builder.append("linked_notes").toString());
      } else {
         // Any version not matched above and not 134 stops here with a RuntimeException whose
         // message ends in that version, for example 87 or 136. Nothing has been written to the
         // target table at that point in this method.
         if(version != 134) {
            throw new RuntimeException(new StringBuilder().append("Please write the upgrade routine for version:").append(version).toString());
         }

         StringBuilder builder = new StringBuilder();
         builder.append("INSERT INTO ").append(tableName).append(" SELECT ");
         builder.append("guid").append(", ");
         builder.append("notebook_guid").append(", ");
         builder.append("title").append(", ");
         builder.append("content_length").append(", ");
         builder.append("content_hash").append(", ");
         builder.append("created").append(", ");
         builder.append("updated").append(", ");
         builder.append("deleted").append(", ");
         builder.append("is_active").append(", ");
         builder.append("usn").append(", ");
         builder.append("cached").append(", ");
         builder.append("dirty").append(", ");
         builder.append("city").append(", ");
         builder.append("state").append(", ");
         builder.append("country").append(", ");
         builder.append("subject_date").append(", ");
         builder.append("latitude").append(", ");
         builder.append("longitude").append(", ");
         builder.append("altitude").append(", ");
         builder.append("author").append(", ");
         builder.append("source").append(", ");
         builder.append("source_url").append(", ");
         builder.append("source_app").append(", ");
         builder.append("task_date").append(", ");
         builder.append("task_complete_date").append(", ");
         builder.append("task_due_date").append(", ");
         builder.append("place_name").append(", ");
         builder.append("content_class").append(", ");
         builder.append("note_share_date").append(", ");
         builder.append("note_share_key").append(", ");
         builder.append("linked_notebook_guid").append(", ");
         builder.append("creator_id").append(", ");
         builder.append("last_editor_id").append(", ");
         builder.append("conflict_guid").append(", ");
         builder.append("state_mask").append(",");
         builder.append("titleQuality").append(",");
         builder.append("note_restrictions").append(",");
         builder.append("last_viewed").append(",");
         builder.append("string_group").append(",");
         builder.append("title_num_val").append(",");
         // Version 134 adds highest_service_level last and fills it with NULL, which is also that
         // column's declared default.
         builder.append("was_moved").append(", NULL AS ");
         database.execSQL(builder.append("highest_service_level").append(" FROM ").append("linked_notes").toString());
      }
   }

   // Rebuilds linked_notes with the schema of the given version, keeping its rows.
   public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
      // The target layout is built first under a separate name so the old table stays readable as
      // the source of the copy.
      createTable(database, "linked_notes_new", version);
      // CREATE TABLE IF NOT EXISTS keeps a linked_notes_new that may already exist together with
      // its rows; clearing it keeps the copy from running into primary key conflicts with rows
      // left there.
      database.execSQL("DELETE FROM linked_notes_new;");
      // Rows are copied before any triggers exist on the new table, so none of the addTriggers
      // logic runs during the copy.
      migrateRows(database, "linked_notes_new", version);
      // Dropping the table in SQLite also removes its triggers and indices, which is why both are
      // added again at the end.
      database.execSQL("DROP TABLE linked_notes");
      // After the rename, indices that the 86 to 104 layouts created on linked_notes_new stay
      // attached to the renamed table, so those versions keep their indices even though
      // createIndices adds none for them.
      database.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");
      // Triggers come back only after the rename because they name linked_notes in their bodies;
      // with a version below 118 addTriggers adds nothing.
      addTriggers(database, version);
      // Indices are added last; for versions below 118 this call does nothing and the indices made
      // inside createTable remain.
      createIndices(database, version);
   }

   // Creates the given table with the linked notes schema of the given version.
   private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
      // Every branch issues CREATE TABLE IF NOT EXISTS with the whole column list for that
      // version, so a table of that name that already exists is left as it is. Version 85 uses the
      // primary key order linked_notebook_guid then guid; every later layout uses guid then
      // linked_notebook_guid, which changes the order of the implicit key index. Branches 86 to
      // 104 also build their indices here, while 118 and later leave indices to createIndices.
      if(version == 85) {
         StringBuilder builder = new StringBuilder();
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, PRIMARY KEY (");
         builder.append("linked_notebook_guid").append(",");
         database.execSQL(builder.append("guid").append("));").toString());
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
         database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
      } else if(version == 86) {
         StringBuilder builder = new StringBuilder();
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, PRIMARY KEY (");
         // The primary key order here, guid before linked_notebook_guid, is kept by every later
         // layout.
         database.execSQL(builder.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
         // SQLite index names are unique across the whole database, so the same-named index still
         // on the old linked_notes must be dropped before one can be made on the new table.
         // Without the drop, CREATE INDEX IF NOT EXISTS would skip creation and the index would
         // vanish when the old table is dropped in upgrade.
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid").append(" ON ").append(tableName).append(" (").append("linked_notebook_guid").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
         // City, state and country indices first appear in this layout and are repeated through
         // 104; createIndices removes them from 118 on.
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
      } else if(version == 88) {
         StringBuilder builder = new StringBuilder();
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, ");
         // Appending the int -1 puts the text -1 into the declaration, so new rows without a
         // titleQuality get -1, the same value migrateRows writes for copied rows.
         builder.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",PRIMARY KEY (");
         database.execSQL(builder.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid").append(" ON ").append(tableName).append(" (").append("linked_notebook_guid").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
      } else if(version == 97) {
         StringBuilder builder = new StringBuilder();
         // Same column list as version 88 with note_restrictions added after titleQuality, and the
         // same five indices rebuilt on the new table.
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, ");
         builder.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
         // NOT NULL DEFAULT 0 means inserts that omit note_restrictions get 0, while an explicit
         // NULL is refused.
         builder.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (");
         database.execSQL(builder.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid").append(" ON ").append(tableName).append(" (").append("linked_notebook_guid").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
      } else if(version == 104) {
         StringBuilder builder = new StringBuilder();
         // Same as version 97 with last_viewed added, plus two new single-column indices on
         // updated and created.
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, ");
         builder.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
         builder.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ");
         // last_viewed follows note_restrictions and is NOT NULL with default 0.
         builder.append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (");
         database.execSQL(builder.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid").append(" ON ").append(tableName).append(" (").append("linked_notebook_guid").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
         // These single-column indices on updated and created exist only in the 104 layout;
         // createIndices replaces them with composite indices of the same names from 118 on.
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_updated").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_updated").append(" ON ").append(tableName).append(" (").append("updated").append(");").toString());
         database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_created").toString());
         database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_created").append(" ON ").append(tableName).append(" (").append("created").append(");").toString());
      } else if(version == 118) {
         StringBuilder builder = new StringBuilder();
         // From this layout on, no indices are created in createTable; upgrade and
         // createTable(database) build them afterwards through createIndices.
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, ");
         builder.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
         builder.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ");
         // string_group is nullable because it is filled in two steps, lookup then fallback, and
         // stays NULL until those steps run.
         builder.append("string_group").append(" TEXT, ");
         // title_num_val is declared without a type, so SQLite gives the column no type affinity
         // and keeps whatever value title * 1 produces, integer or real, without converting it.
         builder.append("title_num_val").append(" NOT NULL DEFAULT 0, PRIMARY KEY (");
         database.execSQL(builder.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
      } else if(version == 126) {
         // Same as version 118 with was_moved appended after title_num_val.
         StringBuilder builder = new StringBuilder();
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, ");
         builder.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
         builder.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("string_group").append(" TEXT, ");
         builder.append("title_num_val").append(" NOT NULL DEFAULT 0, ");
         // was_moved is NOT NULL with default 0; the trigger from addTriggers clears it again once
         // a row is updated to dirty 0.
         builder.append("was_moved").append(" INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (");
         builder.append("guid").append(",");
         database.execSQL(builder.append("linked_notebook_guid").append("));").toString());
      } else {
         // Any version of 134 or more reaches the layout below, so 134 and 136 both get it, while
         // an unlisted version below 134, such as 100, throws with that version in the message
         // before anything is created.
         if(version < 134) {
            throw new RuntimeException(new StringBuilder().append("Please write the upgrade routine for version:").append(version).toString());
         }

         StringBuilder builder = new StringBuilder();
         builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
         builder.append("guid").append(" VARCHAR(36),");
         builder.append("notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("title").append(" VARCHAR(255) NOT NULL,");
         builder.append("content_length").append(" INTEGER NOT NULL,");
         builder.append("content_hash").append(" char(16) NOT NULL,");
         builder.append("created").append(" INTEGER NOT NULL,");
         builder.append("updated").append(" INTEGER NOT NULL,");
         builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
         builder.append("is_active").append(" INTEGER NOT NULL,");
         builder.append("usn").append(" INTEGER NOT NULL,");
         builder.append("cached").append(" INTEGER NOT NULL,");
         builder.append("dirty").append(" INTEGER NOT NULL,");
         builder.append("city").append(" TEXT,");
         builder.append("state").append(" TEXT,");
         builder.append("country").append(" TEXT,");
         builder.append("subject_date").append(" INTEGER,");
         builder.append("latitude").append(" REAL,");
         builder.append("longitude").append(" REAL,");
         builder.append("altitude").append(" REAL,");
         builder.append("author").append(" TEXT,");
         builder.append("source").append(" TEXT,");
         builder.append("source_url").append(" TEXT,");
         builder.append("source_app").append(" TEXT,");
         builder.append("task_date").append(" INTEGER,");
         builder.append("task_complete_date").append(" INTEGER,");
         builder.append("task_due_date").append(" INTEGER,");
         builder.append("place_name").append(" TEXT,");
         builder.append("content_class").append(" TEXT,");
         builder.append("note_share_date").append(" INTEGER, ");
         builder.append("note_share_key").append(" TEXT, ");
         builder.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
         builder.append("creator_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("conflict_guid").append(" TEXT,");
         builder.append("state_mask").append(" INTEGER DEFAULT 0, ");
         builder.append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",");
         builder.append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ");
         builder.append("string_group").append(" TEXT, ");
         builder.append("title_num_val").append(" NOT NULL DEFAULT 0, ");
         builder.append("was_moved").append(" INTEGER NOT NULL DEFAULT 0, ");
         // highest_service_level is the last column and the only one declared with DEFAULT NULL,
         // so rows that omit it hold NULL.
         builder.append("highest_service_level").append(" INTEGER DEFAULT NULL, PRIMARY KEY (");
         database.execSQL(builder.append("guid").append(",").append("linked_notebook_guid").append("));").toString());
      }
   }
}
