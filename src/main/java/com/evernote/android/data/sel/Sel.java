/*
 * Static factory methods for building selection trees: column filters from one value, several
 * values or a collection, plus AND, OR and NOT combinators that nest any selections.
 */
package com.evernote.android.data.sel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

@SuppressWarnings("unused")
public final class Sel {

    /**
     * A single value is wrapped in a one-element collection, so every filter path ends in the
     * collection overload.
     */
    public static Selection filter(String column, String value) { return filter(column, Collections.singleton(value)); }
    public static Selection filter(String column, String... value) { return filter(column, Arrays.asList(value)); }
    public static Selection filter(String column, Collection<String> value) { return new Filter(column, value); }

    /**
     * The glue strings carry their own spaces because SelList inserts them as given between the
     * parenthesised parts; calling with no selections makes SelList throw.
     */
    public static Selection and(Selection... selections) { return new SelList(" AND ", selections); }
    public static Selection or(Selection... selections) { return new SelList(" OR ", selections); }
    public static Selection not(Selection selection) { return new Not(selection); }

}
