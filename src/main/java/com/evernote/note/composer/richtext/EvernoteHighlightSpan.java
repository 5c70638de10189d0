/*
 * Draws exactly like BackgroundColorSpan; HtmlToSpannedConverter creates it instead of one when a
 * style has both background-color and -evernote-highlight:true.
 */
package com.evernote.note.composer.richtext;

import android.text.style.BackgroundColorSpan;

/**
 * A background colour that marks highlighted text, so it is written back as a highlight
 * (not as a plain background colour) when the note is saved.
 */
public class EvernoteHighlightSpan extends BackgroundColorSpan {

    public EvernoteHighlightSpan(int color) {
        super(color);
    }
}
