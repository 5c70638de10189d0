/*
 * Wraps FileProvider queries so callers that read a _data column find one: each result is copied
 * row by row into a MatrixCursor whose columns gain _data at the end when it is missing.
 */
package com.evernote.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.util.Arrays;

/**
 * A FileProvider whose query results always contain a _data column.
 */

public class ENFileProvider extends FileProvider {

    /**
     * Returns the same array when _data is present; otherwise a copy one longer with _data last,
     * e.g. [_display_name, _size] becomes [_display_name, _size, _data].
     */
    public static String[] columnNamesWithData(String[] columnNames) {
        for (String columnName : columnNames) {
            if (MediaStore.MediaColumns.DATA.equals(columnName)) {
                // The columns are already correct
                return columnNames;
            }
        }
        String[] newColumnString = Arrays.copyOf(columnNames, columnNames.length + 1);
        newColumnString[newColumnString.length - 1] = MediaStore.MediaColumns.DATA;
        return newColumnString;
    }

    /**
     * Copies the query result into a cursor that also has a _data column.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            String[] columnNames = cursor.getColumnNames();
            String[] newColumns = columnNamesWithData(columnNames);
            // Only the original columns are copied, each read as a string; the appended _data cell
            // of every row is left null.
            MatrixCursor matrixCursor = new MatrixCursor(newColumns, cursor.getCount());
            // Rewind before copying the rows
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
                for (int i = 0; i < columnNames.length; i++) {
                    rowBuilder.add(cursor.getString(i));
                }
            }
            // The source cursor is closed in finally; the returned MatrixCursor holds its own
            // copies of the values.
            return matrixCursor;
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }
}
