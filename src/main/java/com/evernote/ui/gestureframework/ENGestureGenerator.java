/*
 * Tracks one touch stream of a layout and reports horizontal drags to an ENGesture listener.
 * onInterceptTouchEventInternal watches events heading to the children and returns true once a
 * sideways drag begins; onTouchEvent handles events the layout receives itself. Both share
 * mTracking, mDragging, the start point and the VelocityTracker. A down (or
 * initializeUnhandledDragEvent) starts tracking, movement past the touch slop marks a drag, and
 * up, cancel or reset ends it and recycles the tracker. setEdgeOnlyTouchMode limits where a down
 * may start tracking.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches of a layout into horizontal drag gestures for an {@link ENGesture} listener:
 * OnMove while dragging, completeMove on release, OnCancel when the drag is cancelled and onClick
 * for a tap. Distances are measured from the point the gesture started, in raw screen pixels, so
 * they stay right while the layout itself moves.
 */
public class ENGestureGenerator {

    /** Width of the band along an edge where edge-only gestures may start, in dp. */
    public static final int EDGE_SIZE_DP = 24;

    public final View mView;
    public final int mTouchSlop;
    /**
     * 24 dp in pixels: at density 2 this is 48.
     */
    public final int mEdgeSize;

    /** When true, horizontal drags are taken from the layout's children. */
    public boolean mbHijackTouchEvents;
    /** When true, the layout hands its own touch events to {@link #onTouchEvent}. */
    public boolean mbInterceptTouchEvents;
    /**
     * With both edge flags set, starting near either edge is enough.
     */
    public boolean mOnlyFromSideEdge;
    public boolean mOnlyFromBottomEdge;

    /**
     * Optional; every callback checks it for null.
     */
    public ENGesture mListener;
    public VelocityTracker mVelocityTracker;
    public boolean mTracking;
    public boolean mDragging;
    public float mDownX;
    public float mDownY;
    /**
     * The last distance sent to OnMove, which OnCancel receives.
     */
    public float mLastDistance;

    public ENGestureGenerator(Context context, View view) {
        mView = view;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setHizackTouchEvents(boolean hijack) {
        mbHijackTouchEvents = hijack;
    }

    public boolean isHizackTouchEvents() {
        return mbHijackTouchEvents;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        mbInterceptTouchEvents = intercept;
    }

    public void setOnMoveListener(ENGesture listener) {
        mListener = listener;
    }

    /**
     * Gestures then start only near the left/right edges and/or the bottom edge of the layout;
     * both false lets them start anywhere.
     */
    public void setEdgeOnlyTouchMode(boolean onlyFromSideEdge, boolean onlyFromBottomEdge) {
        mOnlyFromSideEdge = onlyFromSideEdge;
        mOnlyFromBottomEdge = onlyFromBottomEdge;
    }

    /**
     * Whether a gesture may start at this event's position (layout coordinates).
     */
    public boolean isStartAllowed(MotionEvent event) {
        if (!mOnlyFromSideEdge && !mOnlyFromBottomEdge) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // The top edge never counts. Example: width 1080 and edge 48 allow x ≤ 48 or x ≥ 1032.
        boolean nearSide = x <= mEdgeSize || x >= mView.getWidth() - mEdgeSize;
        boolean nearBottom = y >= mView.getHeight() - mEdgeSize;
        return (mOnlyFromSideEdge && nearSide) || (mOnlyFromBottomEdge && nearBottom);
    }

    /**
     * Starts tracking a drag from an event that the children did not handle, as if it were the
     * down event.
     */
    public void initializeUnhandledDragEvent(MotionEvent event) {
        // The given event becomes the start point, just as a down would.
        startTracking(event);
    }

    public void startTracking(MotionEvent event) {
        mTracking = true;
        mDragging = false;
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        mLastDistance = 0;
        // Recycles a tracker left by a stream that never saw up or cancel, so only one is held at
        // a time.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    /**
     * @return true when the layout should take the touch stream from its children: hijacking is on
     * and a horizontal drag has begun.
     */
    public boolean onInterceptTouchEventInternal(MotionEvent event) {
        if (!mbHijackTouchEvents) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isStartAllowed(event)) {
                    startTracking(event);
                } else {
                    // A down outside the edge band clears tracking, so the moves that follow are
                    // ignored.
                    mTracking = false;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    mVelocityTracker.addMovement(event);
                    // Returns false until the drag starts, so the children keep the events until
                    // then.
                    return checkDragStart(event);
                }
                return false;
            case MotionEvent.ACTION_UP:
            // Ending the stream here makes no listener calls.
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return false;
        }
    }

    /**
     * A drag starts once the finger has moved further than the touch slop, more sideways than up or
     * down.
     */
    public boolean checkDragStart(MotionEvent event) {
        if (!mDragging) {
            float dx = event.getRawX() - mDownX;
            float dy = event.getRawY() - mDownY;
            // The move must exceed the slop and be more sideways than vertical: with slop 16, dx
            // 20 and dy 10 start a drag, but dx 20 and dy 25 do not. Once started, the drag lasts
            // until reset.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                mDragging = true;
            }
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isStartAllowed(event)) {
                    mTracking = false;
                    return false;
                }
                startTracking(event);
                // Returning true on down makes the layout receive the events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                if (checkDragStart(event)) {
                    // The distance is measured from the start point and is negative to the left.
                    mLastDistance = event.getRawX() - mDownX;
                    if (mListener != null) {
                        mListener.OnMove(mLastDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTracking) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                if (mDragging) {
                    // 1000 gives the velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    // The final distance comes from the up event itself, not from mLastDistance.
                    float distance = event.getRawX() - mDownX;
                    if (mListener != null) {
                        mListener.completeMove(distance, velocityX);
                    }
                } else if (mListener != null) {
                    // A release without a drag counts as a tap.
                    mListener.onClick();
                }
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mListener != null) {
                    // A cancel without a drag makes no callback; the layout's current top is
                    // passed along.
                    mListener.OnCancel(mLastDistance, mView.getTop());
                }
                reset();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while tracking.
                return mTracking;
        }
    }

    public void reset() {
        mTracking = false;
        mDragging = false;
        mLastDistance = 0;
        // The tracker is set to null after recycling, so reset can run again without recycling it
        // twice.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
