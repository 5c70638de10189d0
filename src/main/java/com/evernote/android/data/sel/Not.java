/*
 * Wraps one selection and negates it: its SQL is placed in parentheses behind NOT, and its
 * arguments pass through unchanged.
 */
package com.evernote.android.data.sel;

import java.util.Collection;

public final class Not implements Selection {

    public final Selection base;

    public Not(Selection base) {
        this.base = base;
    }

    @Override
    public Collection<String> params() {
        return base.params();
    }

    @Override
    public String sql() {
        return new StringBuilder("NOT (").append(base.sql()).append(")").toString();
    }

}
