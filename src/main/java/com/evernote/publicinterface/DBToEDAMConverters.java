/*
 * Builds a LinkedNotebook from the current row of a database cursor by reading each column by name
 * and copying it into the matching field. The converter only reads the row the cursor already
 * points at, so the caller must position the cursor first. Each column looked up here has to be
 * present in the cursor's projection.
 */
package com.evernote.publicinterface;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;
import com.evernote.edam.type.LinkedNotebook;

public class DBToEDAMConverters {
    /**
     * Stateless, so the one shared instance can serve any number of callers.
     */
    public static final Converter<LinkedNotebook> LINKED_NOTEBOOK = new Converter<LinkedNotebook>() {

        @Override
        @Nullable
        public LinkedNotebook convert(@NonNull Cursor cursor) {
            LinkedNotebook linkedNb = new LinkedNotebook();

            // Each lookup is done by column name on every call, so the projection may list the
            // columns in any order.
            linkedNb.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
            linkedNb.setShardId(cursor.getString(cursor.getColumnIndex("shard_id")));
            linkedNb.setSharedNotebookGlobalId(cursor.getString(cursor.getColumnIndex("share_key")));
            linkedNb.setShareName(cursor.getString(cursor.getColumnIndex("share_name")));
            // The usn column is read as an int, while every other column copied above and below is
            // read as a string.
            linkedNb.setUpdateSequenceNum(cursor.getInt(cursor.getColumnIndex("usn")));
            linkedNb.setUri(cursor.getString(cursor.getColumnIndex("uri")));
            linkedNb.setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
            linkedNb.setNoteStoreUrl(cursor.getString(cursor.getColumnIndex("notestore_url")));
            linkedNb.setWebApiUrlPrefix(cursor.getString(cursor.getColumnIndex("web_prefix_url")));
            linkedNb.setStack(cursor.getString(cursor.getColumnIndex("stack")));

            // The business id column is read separately so that it can be checked before it is
            // copied.
            int businessId = cursor.getInt(cursor.getColumnIndex("business_id"));
            // A zero or negative value is treated as no business, and the business id setter is
            // only called for positive values; for example, 0 leaves it uncalled and 42 is copied.
            if (businessId > 0) {
                linkedNb.setBusinessId(businessId);
            }

            return linkedNb;
        }
    };
}
