/*
 * Turns raw list scroll callbacks into a direction (up, down or none) and hands it to the
 * subclass's five-argument onScroll. It first compares the first visible position with the
 * recorded one; when that is unchanged it compares the top pixel of the first child and counts a
 * move only beyond getMinimumOffset(). The recorded position and top are updated after each
 * reported move and at the start of every touch scroll, so shifts below the threshold keep
 * building against the same reference.
 */
package com.evernote.ui;

import android.widget.AbsListView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

/**
 * Calculate direction of scroll, pass it to subclass
 * over onScroll method
 */
public abstract class DirectionOnScrollListener implements AbsListView.OnScrollListener {

    public static final Logger LOGGER = Logger.getLogger("DirectionOnScrollListener");

    public static final int DIRECTION_UP = 0;

    public static final int DIRECTION_DOWN = 1;

    public static final int DIRECTION_NONE = 2;

    /**
     * Read once, when the class loads, from the slide_min_offset dimension; subclasses can
     * override getMinimumOffset instead.
     */
    public static int sDefaultMinOffset;

    /**
     * Top of the first child at the last recorded point; -1 until a child has been measured.
     */
    public int mFirstVisibleItemTop = -1;

    /**
     * Adapter position of the first visible item at the last recorded point.
     */
    public int mFirstVisibleItem = 0;

    static {
        sDefaultMinOffset = Evernote.getEvernoteApplicationContext().getResources().getDimensionPixelOffset(R.dimen.slide_min_offset);
    }

    public int getMinimumOffset() {
        return sDefaultMinOffset;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A recorded position of -1 means no reference yet: record one and report no direction.
        if (mFirstVisibleItem == -1) {
            setFirstVisibleItemTop(view, firstVisibleItem);
            onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_NONE);
            return;
        }
        // A higher first position means the list has moved on toward later items, reported as
        // DOWN.
        if (firstVisibleItem > mFirstVisibleItem) {
            // down
            onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_DOWN);
        } else if (firstVisibleItem < mFirstVisibleItem) {
            // up
            onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_UP);
        } else {
            // possible none, only 1 item direction
            int currentTop = getCurrentItemTop(view);
            // No child to measure, so no direction and the reference is kept.
            if (currentTop == -1) {
                onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_NONE);
                return;
            }
            if (currentTop == mFirstVisibleItemTop) {
                onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_NONE);
                return;
            } else {
                // Same first item: a larger top means the content moved down on screen, reported
                // as UP. With a 10 px offset and reference top -40, current -25 gives 15 > 10, UP;
                // -55 gives DOWN; -35 gives NONE and the reference stays.
                if (currentTop - mFirstVisibleItemTop > getMinimumOffset()) {
                    // up scroll
                    onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_UP);
                } else if (mFirstVisibleItemTop - currentTop > getMinimumOffset()) {
                    // down scroll
                    onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_DOWN);
                } else {
                    onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, DIRECTION_NONE);
                    return;
                }
            }
        }
        // Only reached after an UP or DOWN report, so the reference moves to where that move
        // ended.
        setFirstVisibleItemTop(view, firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A finger-driven scroll rebases the reference so direction is measured from where the
        // touch began; fling and idle states leave it alone.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            setFirstVisibleItemTop(view, view.getFirstVisiblePosition());
        }
    }

    public abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int direction);

    public final int getCurrentItemTop(AbsListView view) {
        // Top of the first attached child, or -1 when there is none.
        return (view.getChildCount() > 0 && (view.getChildAt(0) != null)) ? view.getChildAt(0).getTop() : -1;
    }

    public final void setFirstVisibleItemTop(AbsListView view, int firstVisibleItem) {
        mFirstVisibleItem = firstVisibleItem;
        // Without a child the old top is kept while the position still updates.
        if (view.getChildCount() > 0 && (view.getChildAt(0) != null)) {
            mFirstVisibleItemTop = view.getChildAt(0).getTop();
        }
    }

}
