/*
 * Three lists, created empty on construction, that collect span start offsets, end offsets and
 * span objects, so callers can append without null checks.
 */
package com.evernote.note.composer.richtext;

import java.util.ArrayList;

public class EvernoteTemporarySpan {

    public ArrayList<Integer> mSpanStart;
    public ArrayList<Integer> mSpanEnd;
    public ArrayList<Object>  mSpans;

    public EvernoteTemporarySpan() {
        mSpanStart = new ArrayList<Integer>();
        mSpanEnd = new ArrayList<Integer>();
        mSpans = new ArrayList<Object>();
    }
}
