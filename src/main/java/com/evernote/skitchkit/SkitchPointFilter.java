package com.evernote.skitchkit;

import android.graphics.Point;

import java.util.LinkedList;
import java.util.List;

/**
 * Smooths a touch stroke and turns it into integer points. Control points are kept scaled by 9 so
 * the thirds below lose less precision. mPoints holds every emitted point in order.
 */
public class SkitchPointFilter {

    public float x1pt, y1pt;
    public float x2pt, y2pt;
    public float x3pt, y3pt;
    public float xLast, yLast;

    public List<Point> mPoints = new LinkedList<>();

    /**
     * Returns one point for the first call after construction or reset. After that it returns up
     * to three points, and the array can be empty when every candidate is too close to the last
     * emitted point.
     */
    public Point[] filterPoint(float x, float y) {

        // Bezier filter. Keeps track of latest three points, then computes bezier control points and interpolates for end points.

        if (mPoints.size() == 0) {
            // first point: seed the control points and emit it unchanged
            x3pt = x * 9;
            x2pt = x * 9;
            x1pt = x * 9;
            y3pt = y * 9;
            y2pt = y * 9;
            y1pt = y * 9;

            float[] xpts = new float[1];
            float[] ypts = new float[1];
            xpts[0] = x;
            xLast = xpts[0];
            ypts[0] = y;
            yLast = ypts[0];

            Point[] points = new Point[1];
            Point point = new Point((int) xpts[0], (int) ypts[0]);
            points[0] = point;
            mPoints.add(point);

            return points;

        }

        float[] xpts = new float[3];
        float[] ypts = new float[3];

        // The new touch becomes the far control point; x2pt/y2pt still hold the previous touch.
        x3pt = x * 9;
        y3pt = y * 9;

        // one third of the way from the previous point to the new one
        float xThird = x2pt + (x3pt - x2pt) / 3;
        float yThird = y2pt + (y3pt - y2pt) / 3;

        // Each output point moves one third of the way toward the next target. The three targets
        // are the old point, one third along the segment, then two thirds along.
        xpts[0] = x1pt + (x2pt - x1pt) / 3;
        ypts[0] = y1pt + (y2pt - y1pt) / 3;

        xpts[1] = xpts[0] + (xThird - xpts[0]) / 3;
        ypts[1] = ypts[0] + (yThird - ypts[0]) / 3;

        xpts[2] = xpts[1] + (x2pt + 2 * (x3pt - x2pt) / 3 - xpts[1]) / 3;
        ypts[2] = ypts[1] + (y2pt + 2 * (y3pt - y2pt) / 3 - ypts[1]) / 3;

        // Carry the last smoothed point and the raw touch into the next call, so consecutive
        // segments join.
        x1pt = xpts[2];
        y1pt = ypts[2];
        x2pt = x3pt;
        y2pt = y3pt;

        //
        // Go through drawing each point, skipping points that are too close to the previous point.
        //
        int i;
        int mCurPt = 0;
        for (i = 0; i < 3; i++) {
            // Undo the scale by 9. The division is float, then truncated by the int cast below.
            // Example: 90 gives (90+4)/9 = 10.44, which becomes 10.
            xpts[i] = (xpts[i] + 4) / 9;
            ypts[i] = (ypts[i] + 4) / 9;

            float dx = xpts[i] - xLast;
            if (dx < 0) {
                dx = -dx;
            }
            float dy = ypts[i] - yLast;
            if (dy < 0) {
                dy = -dy;
            }
            float metric = dx + dy;
            // Manhattan distance to the last emitted point. Distances of 1 or less are dropped.
            // Writing kept points to the front of the arrays is fine because mCurPt never exceeds
            // i.
            if (metric <= 1) {
                //skip this guy, he is too close
            } else {
                xLast = xpts[i];
                yLast = ypts[i];
                xpts[mCurPt] = xpts[i];
                ypts[mCurPt] = ypts[i];
                mCurPt++;
            }
        }

        Point[] points = new Point[mCurPt];
        for (i = 0; i < mCurPt; i++) {
            Point point = new Point((int) xpts[i], (int) ypts[i]);
            points[i] = point;
            mPoints.add(point);
        }

        return points;
    }

    /**
     * Clears only the history. The next call sees an empty list and reseeds the control points and
     * last point.
     */
    public void reset() {
        mPoints.clear();
    }
}
