/*
 * Builds a two-row in-memory cursor and checks how the converter maps the current row onto a note
 * metadata object. Each of the five columns lands in its own field, and the integer dirty column
 * is read as a boolean.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NoteMetaConverter reads the columns SizeDumpThread projects: guid, title, size, size_delta, dirty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteMetaConverterTest {

    @Test
    public void readsTheProjectedColumnsInOrder() {
        // The first row has dirty 1 and the second has dirty 0, so the test covers both sides of
        // the flag's boolean mapping.
        MatrixCursor cursor = new MatrixCursor(new String[]{"guid", "title", "size", "size_delta", "dirty"});
        cursor.addRow(new Object[]{"g1", "Shopping", 2048L, 12L, 1});
        cursor.addRow(new Object[]{"g2", "Plans", 10L, 0L, 0});
        // A null constructor argument is enough here, because convert is exercised only against
        // the cursor passed to it.
        NoteMetaConverter converter = new NoteMetaConverter(null);

        // A new MatrixCursor sits before its first row, so it has to be moved before convert can
        // read it.
        cursor.moveToFirst();
        NoteMeta first = converter.convert(cursor);
        assertEquals("g1", first.guid);
        assertEquals("Shopping", first.title);
        assertEquals(2048L, first.size);
        assertEquals(12L, first.delta);
        assertTrue(first.dirty);

        // Only the flag is checked on the second row: its 0 must come out as false.
        cursor.moveToNext();
        assertFalse(converter.convert(cursor).dirty);
    }
}
