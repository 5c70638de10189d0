/*
 * A View that reports scroll values set from outside, so the framework's standard vertical
 * scrollbar can mirror scrolling that happens somewhere else. The framework sizes and places the
 * thumb from extent and offset relative to range, so only their ratios matter. setExtent and
 * setRange only store their values, and only setOffset wakes the bar. Range and extent therefore
 * need to be set before the offset that displays them.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FakeScrollbar extends View {

    public int mRange = 0;
    public int mOffset = 0;
    public int mExtent = 0;

    public FakeScrollbar(Context context) {
        super(context);
    }


    public FakeScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeScrollbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FakeScrollbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return mExtent;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return mOffset;
    }

    @Override
    public int computeVerticalScrollRange() {
        return mRange;
    }

    public void setOffset(int val) {
        mOffset = val;
        awakenScrollBars();
    }

    public void setExtent(int val) {
        mExtent = val;
    }

    public void setRange(int val) {
        mRange = val;
    }

    public int getOffset() {
        return mOffset;
    }
}
