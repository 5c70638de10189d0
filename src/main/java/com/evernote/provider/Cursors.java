/*
 * Provides one shared Cursor that always reports zero rows, for callers that need an empty result.
 */
package com.evernote.provider;

import android.database.Cursor;

public class Cursors {
    public static final Cursor EMPTY = new BaseCursor() {
        @Override
        public int getCount() {
            return 0;
        }
    };
}
