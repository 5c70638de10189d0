/*
 * Turns one cursor row into a NotebookMeta by column position rather than by name. Index 0 is read
 * as guid, 1 as name and 2 as size, so any query using this converter must project those columns
 * in that order.
 */
package com.evernote.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;

public class NotebookMetaConverter implements Converter<NotebookMeta> {
    public final SizeDumpThread thread;

    public NotebookMetaConverter(SizeDumpThread thread) {
        this.thread = thread;
    }

    @Override
    @Nullable
    public NotebookMeta convert(@NonNull Cursor cursor) {
        // Each row gets a new NotebookMeta that shares this converter's thread reference.
        NotebookMeta meta = new NotebookMeta(thread);
        meta.guid = cursor.getString(0);
        meta.name = cursor.getString(1);
        meta.size = cursor.getLong(2);
        return meta;
    }
}
