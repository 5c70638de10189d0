/*
 * Holds a shared predicate that passes only true values. A null Boolean is rejected instead of
 * failing on unboxing.
 */
package com.evernote.android.rx;

import io.reactivex.functions.Predicate;

public final class Filters {

    public static final Predicate<Boolean> TRUE_FILTER = new Predicate<Boolean>() {
        @Override
        public boolean test(Boolean value) {
            return value != null && value;
        }
    };
}
