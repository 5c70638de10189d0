/*
 * Turns each cursor row into a new NoteMeta bound to the single SizeDumpThread given at
 * construction, so every row it makes shares that thread.
 */
package com.evernote.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;

public class NoteMetaConverter implements Converter<NoteMeta> {
    public final SizeDumpThread thread;

    public NoteMetaConverter(SizeDumpThread thread) {
        this.thread = thread;
    }

    @Override
    @Nullable
    public NoteMeta convert(@NonNull Cursor cursor) {
        // Columns are read by position: the query projects guid, title, size, size_delta and dirty
        // in that order.
        NoteMeta meta = new NoteMeta(thread);
        meta.guid = cursor.getString(0);
        meta.title = cursor.getString(1);
        meta.size = cursor.getLong(2);
        meta.delta = cursor.getLong(3);
        // Any positive value counts as dirty, while 0 and negative values read as false. Example:
        // 1 gives true.
        meta.dirty = cursor.getInt(4) > 0;
        return meta;
    }
}
