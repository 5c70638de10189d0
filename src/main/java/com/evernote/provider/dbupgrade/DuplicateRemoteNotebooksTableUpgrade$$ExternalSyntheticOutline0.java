/*
 * Appends a final SQL fragment to the builder, then runs the whole built statement on the given
 * database.
 */
package com.evernote.provider.dbupgrade;

import android.database.sqlite.SQLiteDatabase;

public final /* synthetic */ class DuplicateRemoteNotebooksTableUpgrade$$ExternalSyntheticOutline0 {
    public static void appendAndExecute(StringBuilder builder, String suffix, SQLiteDatabase database) {
        builder.append(suffix);
        database.execSQL(builder.toString());
    }
}
