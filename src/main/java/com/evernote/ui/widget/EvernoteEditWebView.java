package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.ui.EvernoteWebView;

/**
 * Provides a different long-click flow than the default EvernoteWebView provides.
 */
public class EvernoteEditWebView extends EvernoteWebView {

    /**
     * @see {@link EvernoteWebView#EvernoteWebView(android.content.Context)}
     */
    public EvernoteEditWebView(Context context) {
        super(context);
    }

    /**
     * @see {@link EvernoteWebView#EvernoteWebView(android.content.Context,
     * android.util.AttributeSet)}
     */
    public EvernoteEditWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see {@link EvernoteWebView#EvernoteWebView(android.content.Context, android.util
     * .AttributeSet, int)}
     */
    public EvernoteEditWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.performLongClick is never called, and the click is always reported as consumed
     * regardless of what passOnLongClick does.
     */
    @Override
    public boolean performLongClick() {
        super.passOnLongClick();

        return true;
    }
}
