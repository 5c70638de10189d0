/*
 * Builds a NoteModel from the cursor's current row by looking up each column by name and reading
 * it with the matching typed getter. The cursor must already sit on a row, since this method never
 * moves it. The isLinked flag picks one of two notebook-reference columns: a linked note fills the
 * third argument and leaves the last null, and any other note does the reverse. The integer
 * columns "cached" and "dirty" become true only when they equal exactly 1, so 0, 2 or -1 all give
 * false.
 */
package com.evernote.model

import android.database.Cursor

/**
 * Factory for creating NoteModel instances from cursor.
 *
 * Linked notes read "linked_notebook_guid"; all other notes read "unjoined_nb_shard".
 */
object NoteModelFactory {

    /**
     * Create a NoteModel from a cursor row.
     *
     * @param c The cursor positioned at the row to read
     * @param isLinked Whether this is a note in a linked notebook
     * @return Populated NoteModel
     */
    fun fromCursor(c: Cursor, isLinked: Boolean): NoteModel {
        // The arguments are positional, so their order must match NoteModel's constructor
        // parameters. Adding or moving a column here shifts every value after it.
        return NoteModel(
            c.getString(c.getColumnIndex("guid")),
            isLinked,
            if (isLinked) {
                // This column is read only when isLinked is true, so a cursor for non-linked notes
                // is never asked for it.
                c.getString(c.getColumnIndex("linked_notebook_guid"))
            } else {
                // Non-linked notes get null here and take their notebook reference from the last
                // argument.
                null
            },
            c.getString(c.getColumnIndex("notebook_guid")),
            c.getString(c.getColumnIndex("title")),
            c.getInt(c.getColumnIndex("content_length")),
            c.getBlob(c.getColumnIndex("content_hash")),
            c.getLong(c.getColumnIndex("created")),
            c.getLong(c.getColumnIndex("updated")),
            c.getLong(c.getColumnIndex("deleted")),
            c.getInt(c.getColumnIndex("is_active")),
            c.getInt(c.getColumnIndex("usn")),
            c.getInt(c.getColumnIndex("cached")) == 1,
            c.getInt(c.getColumnIndex("dirty")) == 1,
            c.getString(c.getColumnIndex("city")),
            c.getString(c.getColumnIndex("state")),
            c.getString(c.getColumnIndex("country")),
            c.getLong(c.getColumnIndex("subject_date")),
            c.getDouble(c.getColumnIndex("latitude")),
            c.getDouble(c.getColumnIndex("longitude")),
            c.getDouble(c.getColumnIndex("altitude")),
            c.getString(c.getColumnIndex("author")),
            c.getString(c.getColumnIndex("source")),
            c.getString(c.getColumnIndex("source_url")),
            c.getString(c.getColumnIndex("source_app")),
            c.getLong(c.getColumnIndex("note_share_date")),
            c.getString(c.getColumnIndex("note_share_key")),
            c.getLong(c.getColumnIndex("task_date")),
            c.getLong(c.getColumnIndex("task_complete_date")),
            c.getLong(c.getColumnIndex("task_due_date")),
            c.getString(c.getColumnIndex("place_name")),
            c.getString(c.getColumnIndex("content_class")),
            c.getString(c.getColumnIndex("conflict_guid")),
            c.getInt(c.getColumnIndex("last_editor_id")),
            c.getInt(c.getColumnIndex("state_mask")),
            c.getInt(c.getColumnIndex("titleQuality")),
            c.getInt(c.getColumnIndex("note_restrictions")),
            c.getLong(c.getColumnIndex("last_viewed")),
            c.getString(c.getColumnIndex("string_group")),
            c.getInt(c.getColumnIndex("title_num_val")),
            if (isLinked) {
                // Linked notes leave this slot null, mirroring the null for non-linked notes
                // above.
                null
            } else {
                // This column is read only for non-linked notes.
                c.getString(c.getColumnIndex("unjoined_nb_shard"))
            }
        )
    }
}
