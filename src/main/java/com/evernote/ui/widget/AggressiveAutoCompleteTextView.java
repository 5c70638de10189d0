/*
 * Makes an autocomplete field offer suggestions as often as it can. Filtering is allowed once the
 * text length reaches a settable threshold, which defaults to zero, so even an empty field
 * qualifies. Gaining focus on an empty field sets its text to a space and back to empty through
 * the parent's setter.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.evernote.android.arch.log.compat.Logger;

/**
 * An enhanced {@link android.widget.AutoCompleteTextView} that will retrigger the filter and show
 * the suggestion box as much as possible.
 */
public class AggressiveAutoCompleteTextView extends EvernoteAutoCompleteTextView {

    public static final Logger LOGGER = Logger.getLogger(AggressiveAutoCompleteTextView.class.getSimpleName());

    public int mThresholdForSuggesting = 0;

    public AggressiveAutoCompleteTextView(Context context) {
        super(context);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        // With the default threshold of 0, an empty field passes (0 >= 0). A threshold of 3 needs
        // at least "abc" before suggestions show.
        return getText().length() >= mThresholdForSuggesting;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus, or gaining it with text already present, leaves the content untouched.
        if (focused && getText().length() == 0) {
            LOGGER.debug("$$$$$$$$$$ setText(): onFocusChanged() set to empty");

            // The field briefly holds one character and then ends empty, just as it started.
            this.setTextWithoutTriggeringTextChangedListeners(" ");
            this.setTextWithoutTriggeringTextChangedListeners("");
        }
    }

    public void setMinimumCharCountForSuggestions(int charCount) {
        mThresholdForSuggesting = charCount;
    }
}
