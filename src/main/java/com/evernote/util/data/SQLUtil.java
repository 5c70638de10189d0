/*
 * Helpers for building SQL text: reading a single String column from a cursor into a list, quoting
 * a list of strings as an SQL tuple literal, and producing the placeholder clause for a given
 * number of bind arguments.
 */
package com.evernote.util.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.android.data.Converter;
import com.evernote.android.data.Fetcher;

import java.util.Collections;
import java.util.List;

public final class SQLUtil {

    /**
     * Converts a cursor which points at a column with a String into a List of Strings
     */
    public static List<String> convertCursorToList(Cursor cursor) {
        return new Fetcher(cursor).toList(Converter.STRING);
    }

    @Deprecated
    public static String convertListToSQLReadableString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "()";
        }
        return "('" + TextUtils.join("', '", list) + "')";
    }

    public static String paramStringForList(final int count) {
        if (count == 0) {
            throw new IllegalArgumentException("Cannot query for 0 elements");
        }
        if (count == 1) {
            return " = ?";
        }
        // For a count of 3 this yields " IN (?,?,?)". A negative count makes Collections.nCopies
        // throw IllegalArgumentException.
        return " IN (" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";
    }
}
