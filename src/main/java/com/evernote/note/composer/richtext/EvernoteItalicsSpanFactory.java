/*
 * Creates italic StyleSpans on a text range and finds an existing one covering a range, for
 * callers that use the EvernoteSpanFactory interface.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

public class EvernoteItalicsSpanFactory implements EvernoteSpanFactory {

    public EvernoteItalicsSpanFactory() {
    }

    @Override
    public Object findExistingSpans(Spannable spannable, int spanStart, int spanEnd) {
        StyleSpan[] oldSpans = Utils.getItalicSpansForSelection(spannable, spanStart, spanEnd);
        StyleSpan newSpan = null;
        // The first italic span is returned only when the helper reports the whole range covered;
        // otherwise null means italics is off there.
        if (Utils.checkEntireSelectionCoveredBySpans(spannable, spanStart, spanEnd, oldSpans, false)) {
            newSpan = oldSpans[0];
        }
        return newSpan;
    }

    @Override
    public Object startSpan(Spannable spannable, int spanStart, int spanEnd) {
        // Inclusive at both ends, so text typed at either edge joins the italic run.
        return startSpan(spannable, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public Object startSpan(Spannable spannable, int spanStart, int spanEnd, int flags) {
        StyleSpan span = new StyleSpan(Typeface.ITALIC);
        Utils.setSpan(spannable, span, spanStart, spanEnd, flags);
        return span;
    }

}
