package com.evernote.note.composer.richtext;

import android.text.Spannable;

public interface EvernoteSpanFactory {

    /**
     * Implementations shown here default to Spannable.SPAN_INCLUSIVE_INCLUSIVE.
     */
    Object startSpan(Spannable spannable, int spanStart, int spanEnd);

    /**
     * Call to actually start a span at a specified range
     *
     * @param flags: Spanned flags, like various SPAN_X_X
     * @return the created span
     */
    Object startSpan(Spannable spannable, int spanStart, int spanEnd, int flags);

    /**
     * Looks for an existing span covering the given range
     *
     * @return the covering span, or null if there is none
     */
    Object findExistingSpans(Spannable spannable, int spanStart, int spanEnd);

}
