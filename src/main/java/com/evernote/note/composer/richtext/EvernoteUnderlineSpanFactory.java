/*
 * Creates UnderlineSpans on a range and finds an existing one that covers a whole range.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class EvernoteUnderlineSpanFactory implements EvernoteSpanFactory {

    public EvernoteUnderlineSpanFactory() {
    }

    @Override
    public Object findExistingSpans(Spannable spannable, int spanStart, int spanEnd) {
        UnderlineSpan[] oldSpans = spannable.getSpans(spanStart, spanEnd, UnderlineSpan.class);
        UnderlineSpan newSpan = null;
        // Candidates are every UnderlineSpan overlapping the range; the first is returned only if
        // the coverage helper accepts the range, else null.
        if (Utils.checkEntireSelectionCoveredBySpans(spannable, spanStart, spanEnd, oldSpans, true)) {
            newSpan = oldSpans[0];
        }
        return newSpan;
    }

    @Override
    public Object startSpan(Spannable spannable, int spanStart, int spanEnd) {
        // Inclusive-inclusive flags let text typed at either edge extend the underline.
        return startSpan(spannable, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public Object startSpan(Spannable spannable, int spanStart, int spanEnd, int flags) {
        UnderlineSpan span = new UnderlineSpan();
        Utils.setSpan(spannable, span, spanStart, spanEnd, flags);
        return span;
    }

}
