/*
 * Builds a NotebookModel from the cursor's current row. The isRemote flag chooses which column
 * names are read and which fields are left null.
 */
package com.evernote.model

import android.database.Cursor

import com.evernote.android.room.types.sync.SyncMode

object NotebookModelFactory {
    /**
     * Integer flags count as true only when they equal exactly 1, so both 0 and 2 give false.
     * Remote rows get null for published_uri, published_description, deleted and size. Local rows
     * get null for sync mode and permissions.
     */
    fun fromCursor(c: Cursor, isRemote: Boolean): NotebookModel {
        // For remote rows, notebook_guid supplies the first value and the row's own guid the
        // third. Name, USN and the publish flag come from share_name, notebook_usn and
        // published_to_business. The eighth value is true only when sync_mode equals
        // SyncMode.ALL.value. Local rows read guid, name, usn, offline and published instead.
        val notebookModel = NotebookModel(
            if(isRemote) c.getString(c.getColumnIndex("notebook_guid")) else  c.getString(c.getColumnIndex("guid")),
            isRemote,
            if (isRemote) c.getString(c.getColumnIndex("guid")) else null,
            if (isRemote) c.getString(c.getColumnIndex("share_name")) else c.getString(c.getColumnIndex("name")),
            if(isRemote) c.getInt(c.getColumnIndex("notebook_usn")) else c.getInt(c.getColumnIndex("usn")),
            c.getInt(c.getColumnIndex("dirty")) == 1,
            c.getString(c.getColumnIndex("stack")),
            if(isRemote) c.getInt(c.getColumnIndex("sync_mode")) == SyncMode.ALL.value else c.getInt(c.getColumnIndex("offline")) == 1,
            c.getInt(c.getColumnIndex(if(isRemote) "published_to_business" else "published")) == 1,
            if (isRemote) null else c.getString(c.getColumnIndex("published_uri")),
            if (isRemote) null else c.getString(c.getColumnIndex("published_description")),
            c.getInt(c.getColumnIndex("note_count")),
            c.getLong(c.getColumnIndex("nb_order")),
            if (isRemote) null else c.getInt(c.getColumnIndex("deleted")) == 1,
            if (isRemote) null else c.getInt(c.getColumnIndex("size")),
            c.getInt(c.getColumnIndex("downloaded")) == 1,
            if (isRemote) c.getInt(c.getColumnIndex("sync_mode")) else null,
            if (isRemote) c.getInt(c.getColumnIndex("permissions")) else null,
            c.getString(c.getColumnIndex("name_string_group")),
            c.getInt(c.getColumnIndex("name_num_val")),
            c.getString(c.getColumnIndex("stack_string_group")),
            c.getInt(c.getColumnIndex("stack_num_val"))
        )

        return notebookModel
    }
}
