/*
 * Builds a new ContentValues holding exactly one key with a string value, for single-column
 * database updates.
 */
package com.evernote.client;

import android.content.ContentValues;

public final class ContentValuesFactory {

    private ContentValuesFactory() {
    }

    public static ContentValues createSingleValue(final String key,
                                                  final String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        return contentValues;
    }
}
