/*
 * Static geometry helpers: Euclidean distance for PointF, float and double inputs, and linear
 * interpolation between two coordinates.
 */
package com.evernote.eninkcontrol.util;

import android.graphics.PointF;

public class GraphicsHelper {

    public static double distance(PointF p0, PointF p1) {
        return distance(p0.x, p0.y, p1.x, p1.y);
    }
    
    public static double distance(float x0, float y0, float x1, float y1) {
        float dX = x0 - x1;
        float dY = y0 - y1;
        double distance = Math.sqrt(dX * dX + dY * dY);
        // The double square root is rounded to float precision before it is returned as a double,
        // e.g. (0,0) to (3,4) gives 5.0.
        return (float)distance;
    }

    public static double distance(double x0, double y0, double x1, double y1) {
        double dX = x0 - x1;
        double dY = y0 - y1;
        double distance = Math.sqrt(dX * dX + dY * dY);
        return distance;
    }

    /**
     * fMidPoint is the fraction along the range: 10, 30 and 0.25 give 15, and values outside 0..1
     * extrapolate past the ends.
     */
    public static float partwayCoord(float fMin, float fMax, float fMidPoint) {
        float fDelta = fMax - fMin;
        return fMin + (fMidPoint * fDelta);
    }

}
