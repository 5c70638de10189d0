/*
 * Joins one or more selections into a single condition, with each part in parentheses and the glue
 * string between parts. Its params() gathers each part's arguments in the same order as sql()
 * emits their text, so the argument list lines up with the combined fragment.
 */
package com.evernote.android.data.sel;

import java.util.ArrayList;
import java.util.Collection;

public final class SelList implements Selection {

    public final String glue;
    public final Selection [] selections;

    public SelList(String glue, Selection[] selections) {
        // A null or empty array is rejected here, so sql() never has to handle zero parts.
        if (selections == null || selections.length == 0) {
            throw new IllegalArgumentException("Cannot build an empty list");
        }
        this.glue = glue;
        // The array is stored as given, so later changes the caller makes to it show up in sql()
        // and params().
        this.selections = selections;
    }

    @Override
    public Collection<String> params() {
        final ArrayList<String> params = new ArrayList<>();
        for (Selection selection : selections) {
            params.addAll(selection.params());
        }
        return params;
    }

    @Override
    public String sql() {
        boolean first = true;
        final StringBuilder sb = new StringBuilder();
        for (Selection selection : selections) {
            if (first) {
                first = false;
            } else {
                sb.append(glue);
            }
            // Example: parts "a=?" and "b=?" with glue " AND " give "(a=?) AND (b=?)".
            sb.append('(').append(selection.sql()).append(')');
        }
        return sb.toString();
    }

}
