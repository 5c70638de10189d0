/*
 * Turns a column and its values into a parameterized WHERE fragment whose placeholders line up one
 * to one with params(), so callers pass sql() and params() together to the same query.
 */
package com.evernote.android.data.sel;

import java.util.Collection;

/**
 * column = ? for one value, column IN (?, ?, ...) for several; each value is bound as an argument.
 */
public final class Filter implements Selection {

    public final String column;
    public final Collection<String> values;

    public Filter(String column, Collection<String> values) {
        this.column = column;
        this.values = values;
    }

    @Override
    public Collection<String> params() {
        return values;
    }

    @Override
    public String sql() {
        if (values.size() == 1) {
            return column + "=?";
        }
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        // One placeholder per value: three values give "col IN (?, ?, ?)", matching the three
        // arguments that params() returns.
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(')').toString();
    }
}
