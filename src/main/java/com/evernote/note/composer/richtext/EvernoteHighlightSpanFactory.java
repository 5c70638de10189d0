/*
 * Finds or applies EvernoteHighlightSpan over a selection. findExistingSpans collects the
 * highlight spans in the range and returns the first when Utils.checkEntireSelectionCoveredBySpans
 * accepts them, otherwise null. startSpan attaches a span from Utils.createHighlightSpan and
 * defaults to inclusive-inclusive flags, so typing at either edge extends the highlight.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;

public class EvernoteHighlightSpanFactory implements EvernoteSpanFactory {
	
	public static final int HIGHLIGHT_COLOR = Color.parseColor("#fffaa5");
	
	@Override
	public Object findExistingSpans(Spannable spannable, int selStart, int selEnd) {
		// Check for highlight spans.
		EvernoteHighlightSpan[] highlightSpans = spannable.getSpans(selStart, selEnd, EvernoteHighlightSpan.class);
        if (Utils.checkEntireSelectionCoveredBySpans(spannable, selStart, selEnd, highlightSpans, false)) {
        	// Returns the attached span itself, so callers can remove or adjust that exact object.
        	return highlightSpans[0];
        }
        return null;
	}
	
	@Override
	public Object startSpan(Spannable spannable, int selStart, int selEnd) {
		return startSpan(spannable, selStart, selEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	}

	@Override
	public Object startSpan(Spannable spannable, int selStart, int selEnd, int flags) {
		EvernoteHighlightSpan highlight = Utils.createHighlightSpan();
        Utils.setSpan(spannable, highlight, selStart, selEnd, flags);
        return highlight;
	}
	
}
