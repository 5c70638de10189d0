package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;

/**
 * RecyclerView with support to snap always to the center element. The center element is
 * calculated with <tt>getChildClosestToPosition</tt> and snapping only happens if the user has
 * physically dragged the recycler view. The RecyclerView is expected to have the
 * <b>horizontal</b> orientation.
 */
public class SnappingRecyclerView extends RecyclerView
{

    private static final String SUPER_STATE = "SUPER_STATE";
    private static final String CURRENT_POSITION = "CURRENT_POSITION";

    private static final int MINIMUM_SCROLL_EVENT_OFFSET_MS = 20;

    /**
     * Set, if the RecyclerView shall snap to positions
     */
    private boolean mSnapEnabled = false;

    /**
     * The gesture detector to get single taps
     */
    private GestureDetector mGestureDetector;

    /**
     * If the user has physically dragged the recycler view by finger
     */
    private boolean mUserScrolling = false;

    /**
     * Flag, if the list is settling after a scroll
     */
    private boolean mScrolling = false;

    /**
     * The current scroll state (from onScrollStateChanged)
     */
    private int mScrollState;
    private long mLastScrollTime;

    /**
     * The list position of the center view
     */
    private int mCurrentPosition = -1;

    /**
     * The view, which was in the center in the last scroll update.
     */
    private View mLastCenterView;

    private PositionChangeListener mPositionChangeListener;
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            int x = (int) e.getX();
            View child = getChildClosestToPosition(x);

            // only snap to position, if the user has clicked on the side view
            if (child != getCenterView())
            {
                scrollToView(child);
                return true;
            }
            return false;
        }
    };

    private final OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener()
    {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            final int lastPosition = getCurrentPosition();
            updatePosition();

            // changing the layout may change the center position, which has to be notified
            if (lastPosition != -1 && lastPosition != mCurrentPosition)
            {
                mCurrentPosition = lastPosition;
                updateScrollPosition();
            }
        }

    };

    public SnappingRecyclerView(Context context)
    {
        super(context);
        constructor(context, null, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructor(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        constructor(context, attrs, defStyle);
    }

    public void constructor(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (!mSnapEnabled)
        {
            return super.dispatchTouchEvent(ev);
        }

        // Taps on a side view are consumed here and scroll that view to the middle. Taps on the
        // center view fall through to normal dispatch.
        if (mGestureDetector.onTouchEvent(ev))
        {
            return true;
        }

        // hack to detect user scrolls
        long now = System.currentTimeMillis();
        // Touch events that arrive less than 20 ms apart while the list is settling and the state
        // is DRAGGING are taken as a finger drag. onScrollStateChanged does not flag a drag that
        // begins during a settle, so this flag is what makes the snap happen when the list goes
        // idle.
        if (mScrolling && SCROLL_STATE_DRAGGING == mScrollState)
        {
            if (now - mLastScrollTime < MINIMUM_SCROLL_EVENT_OFFSET_MS)
            {
                mUserScrolling = true;
            }
        }
        mLastScrollTime = now;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        int min = 7000;
        // Clamps each velocity to ±7000 and scales it by 0.3 to keep flings short before the snap.
        // For example, 10000 becomes 7000 and then 2100, and -3000 becomes -900.
        velocityX = (int) (Math.max(Math.min(min, velocityX), -min) * 0.3f);
        velocityY = (int) (Math.max(Math.min(min, velocityY), -min) * 0.3f);
        return super.fling(velocityX, velocityY);
    }

    /**
     * Get the current view, which is the nearest next to it's center
     *
     * @return The center view
     */
    public View getCenterView()
    {
        int midX = getMeasuredWidth() / 2;
        return getChildClosestToPosition(midX);
    }

    public int getCurrentPosition()
    {
        // -1 means not known yet. The value is filled lazily from the center view and stays -1
        // while there are no children.
        if (mCurrentPosition == -1)
        {
            View center = getCenterView();
            if (center != null)
            {
                mCurrentPosition = getChildAdapterPosition(center);
            }
            else
            {
                Logger.w("current position == -1");
            }
        }
        return mCurrentPosition;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        addOnLayoutChangeListener(mLayoutChangeListener);
    }

    @Override
    public void onDetachedFromWindow()
    {
        removeOnLayoutChangeListener(mLayoutChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!mSnapEnabled)
        {
            return super.onInterceptTouchEvent(ev);
        }

        int x = (int) ev.getX();
        View child = getChildClosestToPosition(x);

        // Intercepts any touch whose nearest child is not the center view, so side items never get
        // the touch and the tap scrolls them into the middle instead. The center child still
        // receives touches unless the super call intercepts them.
        return child != getCenterView() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            // Keeps the current value if the key is absent. A state that is not a Bundle goes
            // straight to super.
            mCurrentPosition = bundle.getInt(CURRENT_POSITION, mCurrentPosition);
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The super state is wrapped in a Bundle, and onRestoreInstanceState unwraps it before
        // passing it on.
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        bundle.putInt(CURRENT_POSITION, mCurrentPosition);
        return bundle;
    }

    @Override
    public void onScrollStateChanged(int state)
    {
        switch (state)
        {
            case SCROLL_STATE_DRAGGING:
                // A drag starting from rest counts as a user scroll. During a settle,
                // dispatchTouchEvent decides instead.
                if (!mScrolling)
                {
                    mUserScrolling = true;
                }
                break;

            case SCROLL_STATE_SETTLING:
                mScrolling = true;
                break;

            case SCROLL_STATE_IDLE:
                // Snaps only after a finger drag. Both flags are cleared after scrollToView, so
                // the snap scroll's own settle is not a user scroll and does not start another
                // snap.
                if (mUserScrolling)
                {
                    scrollToView(getCenterView());
                }
                mUserScrolling = mScrolling = false;

                break;
        }

        // Stored after handling so dispatchTouchEvent sees the newest state.
        mScrollState = state;
    }

    @Override
    public void onScrolled(int dx, int dy)
    {
        updateScrollPosition();
    }

    /**
     * Center the RecyclerView to the center view
     */
    public void recenter()
    {
        scrollToView(getCenterView());
    }

    /**
     * Set the listener for position changes and scroll events
     *
     * @param positionChangeListener The new listener or null to remove it
     */
    public void setPositionChangeListener(PositionChangeListener positionChangeListener)
    {
        mPositionChangeListener = positionChangeListener;
    }

    public void setSnapEnabled(boolean snapEnabled)
    {
        mSnapEnabled = snapEnabled;
    }

    public void updatePosition()
    {
        // Clears the cached position so getCurrentPosition recomputes it from the current center
        // view.
        mCurrentPosition = -1;
        getCurrentPosition();
    }

    /**
     * Find the child whose horizontal center is closest to the given x position.
     *
     * @param x The x position
     * @return The closest child or null, if there are no children
     */
    private View getChildClosestToPosition(int x)
    {

        if (getChildCount() <= 0)
        {
            return null;
        }

        int distance = Integer.MAX_VALUE;
        View closestChild = null;
        for (int i = 0; i < getChildCount(); ++i)
        {
            View child = getChildAt(i);
            // Signed distance from the child's horizontal center to x, compared by absolute value.
            // A tie keeps the earlier child. For example, a child at x=100 and 200 wide, with
            // x=150, gives 100+100-150=50.
            int thisDistance = (int) child.getX() + (child.getMeasuredWidth() / 2) - x;
            if (Math.abs(thisDistance) < Math.abs(distance))
            {
                distance = thisDistance;
                closestChild = child;
            }
        }

        return closestChild;
    }

    private int getScrollDistance(View view)
    {
        int midX = getMeasuredWidth() / 2;
        // Positive when the view's center lies right of this view's center, so it works directly
        // as dx for smoothScrollBy. For example, width 1000 and a view at 600 that is 200 wide
        // gives 600+100-500=200.
        return (int) view.getX() + (view.getMeasuredWidth() / 2) - midX;
    }

    private View getView(int direction)
    {
        if (direction != -1 && direction != 1)
            throw new IllegalArgumentException("Only 1 and -1 allowed for now");

        View center = getCenterView();
        if (center == null)
        {
            return null;
        }

        int w = center.getMeasuredWidth();
        int x;

        if (direction < 0)
        {
            // Probes a quarter of the center view's width beyond its left edge, and the else
            // branch probes the same beyond its right edge. For example, a center at 400 and 200
            // wide gives probes at 350 and 650.
            x = (int) (center.getX() - (w / 4));
        }
        else
        {
            x = (int) (center.getX() + w + (w / 4));
        }

        View view = getChildClosestToPosition(x);
        // If the probe still lands closest to the center view, there is no neighbour on that side.
        if (center.equals(view))
        {
            return null;
        }

        return view;
    }

    private void scrollToView(View view)
    {
        if (view == null)
        {
            return;
        }

        // Cancels any running fling so the distance is measured against a still list. A distance
        // of 0 means the view is already centered.
        stopScroll();

        int scrollDistance = getScrollDistance(view);
        if (scrollDistance != 0)
        {
            smoothScrollBy(scrollDistance, 0);
        }
    }

    /**
     * Send the onScroll event at the {@link #mPositionChangeListener}
     */
    private void updateScrollPosition()
    {
        final View center = getCenterView();

        final View previous = getView(-1);
        final View next = getView(1);

        // Integer.MAX_VALUE marks a missing view in the onScroll callback.
        int centerPosition = Integer.MAX_VALUE;
        int previousPosition = Integer.MAX_VALUE;
        int nextPosition = Integer.MAX_VALUE;

        if (center != null)
        {
            centerPosition = getScrollDistance(center);
        }

        if (previous != null)
        {
            previousPosition = getScrollDistance(previous);
        }

        if (next != null)
        {
            nextPosition = getScrollDistance(next);
        }

        int position;
        if (center == null)
        {
            position = mCurrentPosition;
        }
        else
        {
            position = getChildAdapterPosition(center);
        }

        // No center view and no known position, or a center view without an adapter position, so
        // nothing is stored or reported.
        if (position < 0)
        {
            return;
        }

        // The first update with a valid position only records state, and the listener is called
        // from the next update on.
        final boolean notifyListener = mPositionChangeListener != null && mLastCenterView != null;

        final boolean positionChanged = mCurrentPosition != position;
        mLastCenterView = center;
        mCurrentPosition = position;

        if (notifyListener)
        {
            mPositionChangeListener.onScroll(previousPosition, centerPosition, nextPosition, position);

            if (positionChanged)
            {
                mPositionChangeListener.onPositionChanged(position);
            }
        }
    }

    public static abstract class PositionChangeAdapter implements PositionChangeListener
    {

        @Override
        public void onPositionChanged(int newPosition)
        {

        }

        @Override
        public void onScroll(int previousPosition, int centerPosition, int nextPosition, int position)
        {

        }

    }

    public interface PositionChangeListener
    {

        /**
         * The position of the center view in the list has changed.
         *
         * @param position The new position in the list view, relative to the adapter.
         */
        void onPositionChanged(int position);

        /**
         * The view has been scrolled. Each scroll event returns the previous view, the center view
         * (actual position) and the next view.
         *
         * @param previousPosition The distance of the previous view's center to the center of this view in pixels.
         * @param centerPosition   The distance of the center view's center to the center of this view in pixels.
         * @param nextPosition     The distance of the next view's center to the center of this view in pixels.
         * @param position         The actual position of the center view in the list.
         */
        void onScroll(int previousPosition, int centerPosition, int nextPosition, int position);

    }

}
