package com.evernote.ui.bubblefield;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scroll view around the note editor and upsell pages: it reports scroll changes to one
 * listener, can be locked while a block is being edited, and scrolls a nested child to its top.
 */
public class StretchScrollView extends ScrollView {

    public interface ScrollChangedListener {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    public ScrollChangedListener mScrollChangedListener;
    public boolean mScrollable = true;
    /** Height the view grows to with its content before it scrolls; 0 for no limit. */
    public int mMaxHeight;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    /** false makes the view ignore the user's drags (code can still scroll it). */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /** The view grows with its content up to this height (px) and scrolls beyond it. */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    mode == MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(size, mMaxHeight), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollable && ev.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scrolls so that the child (at any depth) is at the top.
     *
     * @return the child's top in the scrolled content
     */
    public int scrollToChild(View child, boolean smooth) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(child, rect);
        if (smooth) {
            smoothScrollTo(0, rect.top);
        } else {
            scrollTo(0, rect.top);
        }
        return rect.top;
    }
}
