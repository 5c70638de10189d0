/*
 * Maps the cursor's current row to a NoteMeta by column position (0 guid, 1 title, 2 size, 3
 * delta, 4 dirty), so the query's column order must match.
 */
package com.evernote.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;

public class TestPreferenceActivity$13$8$1
        implements Converter<TestPreferenceActivity$13$8$1NoteMeta> {
    public final TestPreferenceActivity$13$8 this$2;

    public TestPreferenceActivity$13$8$1(TestPreferenceActivity$13$8 outer) {
        this$2 = outer;
    }

    @Override
    @Nullable
    public TestPreferenceActivity$13$8$1NoteMeta convert(@NonNull Cursor cursor) {
        // A new object is built for each row and tied to the same outer instance.
        TestPreferenceActivity$13$8$1NoteMeta meta = new TestPreferenceActivity$13$8$1NoteMeta(this$2);
        meta.guid = cursor.getString(0);
        meta.title = cursor.getString(1);
        meta.size = cursor.getLong(2);
        meta.delta = cursor.getLong(3);
        // Only exactly 1 sets dirty; 0, 2 or any other value gives false.
        meta.dirty = cursor.getInt(4) == 1;
        return meta;
    }
}
