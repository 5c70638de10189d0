/*
 * Fills every column accessor of AbstractCursor with a fixed answer, so a subclass compiles with
 * only getCount and the accessors it serves.
 */
package com.evernote.provider;

import android.database.AbstractCursor;

/**
 * Base of the in-memory cursors built by the provider: no columns and zero for every value, so a
 * subclass overrides only getCount and the getters of the columns it has.
 */
public abstract class BaseCursor extends AbstractCursor {

    @Override
    public String[] getColumnNames() {
        // No column names, so AbstractCursor.getColumnIndex finds no column.
        return new String[0];
    }

    @Override
    public String getString(int column) {
        // The typed getters ignore their argument, so any index, even one out of range, gives null
        // or zero and never throws.
        return null;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0L;
    }

    @Override
    public float getFloat(int column) {
        return 0f;
    }

    @Override
    public double getDouble(int column) {
        return 0d;
    }

    @Override
    public boolean isNull(int column) {
        // Stays false even though getString gives null, so a caller that checks isNull first still
        // gets the null string.
        return false;
    }
}
