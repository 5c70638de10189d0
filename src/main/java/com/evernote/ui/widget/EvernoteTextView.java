/*
 * Passes the three standard view constructors straight to AppCompatTextView, so it inflates from
 * XML, including with a default style attribute, exactly as that class does.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in layouts and created from code like a plain (AppCompat) TextView.
 */
public class EvernoteTextView extends AppCompatTextView {

    public EvernoteTextView(Context context) {
        super(context);
    }

    public EvernoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
