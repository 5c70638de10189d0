/*
 * Holds one touch sample for path building: the event's current position, any batched historical
 * positions, and whether the point starts a new subpath.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class DrawingPoint {
    public PointF mCurrentPoint;
    public boolean mIsMoveTo;
    public List<PointF> mEventPoints = new ArrayList<PointF>();

    /**
     * Historical samples are added in the order MotionEvent indexes them, before the current
     * position is stored on its own; with no history the list stays empty.
     */
    public DrawingPoint(MotionEvent e, boolean moveTo) {
        // get samples
        for (int i = 0; i < e.getHistorySize(); ++i) {
            mEventPoints.add(new PointF(e.getHistoricalX(i), e.getHistoricalY(i)));
        }

        // get current point
        mCurrentPoint = new PointF(e.getX(), e.getY());

        mIsMoveTo = moveTo;
    }

    /**
     * Leaves mEventPoints empty, so a consumer of this point sees only the current position.
     */
    public DrawingPoint(float x, float y, boolean moveTo) {
        mCurrentPoint = new PointF(x, y);
        mIsMoveTo = moveTo;
    }

    public PointF getCurrentEventPoint() {
        return mCurrentPoint;
    }

    public List<PointF> getEventPoints() {
        return mEventPoints;
    }

    public boolean isMoveTo() {
        return mIsMoveTo;
    }
}
