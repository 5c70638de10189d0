/*
 * Immutable fluent comparison. start() begins at 0, and each compare returns a new chain with that
 * comparison's result while the current result is 0, or this same chain once it is not. result()
 * gives the final value for use in a Comparator.
 */
package com.evernote.util;

import java.util.Comparator;

/**
 * Compares two objects field by field: the first comparison that is not equal decides, later ones
 * are skipped.
 */
public final class ComparisonChain {

    private final int mResult;

    private ComparisonChain(int result) {
        mResult = result;
    }

    public static ComparisonChain start() {
        return new ComparisonChain(0);
    }

    public ComparisonChain compare(int left, int right) {
        return mResult != 0 ? this : new ComparisonChain(Integer.compare(left, right));
    }

    public <T> ComparisonChain compare(T left, T right, Comparator<? super T> comparator) {
        return mResult != 0 ? this : new ComparisonChain(comparator.compare(left, right));
    }

    /**
     * true sorts before false.
     */
    public ComparisonChain compareTrueFirst(boolean left, boolean right) {
        // The arguments are swapped: left true and right false give Boolean.compare(false, true) =
        // -1, so left sorts first.
        return mResult != 0 ? this : new ComparisonChain(Boolean.compare(right, left));
    }

    public int result() {
        return mResult;
    }
}
