/*
 * Finds or applies bold StyleSpans over a selection. findExistingSpans returns the first bold span
 * when Utils.checkEntireSelectionCoveredBySpans accepts the selection, otherwise null. startSpan
 * attaches a new bold span and by default uses inclusive-inclusive flags, so text typed at either
 * edge also becomes bold.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;

public class EvernoteBoldSpanFactory implements EvernoteSpanFactory {
	
	@Override
	public Object findExistingSpans(Spannable spannable, int selStart, int selEnd) {
		// Check for bold.
		StyleSpan[] bolds = Utils.getBoldSpansForSelection(spannable, selStart, selEnd);
        if (Utils.checkEntireSelectionCoveredBySpans(spannable, selStart, selEnd, bolds, false)) {
        	// Returns the span object attached to the text, not a copy, so callers can act on that
        	// exact span.
        	return bolds[0];
        } else {
        	return null;
        }
	}
	
	@Override
	public Object startSpan(Spannable spannable, int selStart, int selEnd) {
		return startSpan(spannable, selStart, selEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	}

	@Override
	public Object startSpan(Spannable spannable, int selStart, int selEnd, int flags) {
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
        Utils.setSpan(spannable, bold, selStart, selEnd, flags);
        return bold;
	}
	
}
