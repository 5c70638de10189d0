/*
 * Smooths a stream of position and pressure samples, scaled by 9 internally, into at most three
 * output points per input. The caller must call filterStart once per stroke, then filterContinue
 * for each further sample, reading outX, outY and outV up to the returned count before the next
 * call overwrites them. The three values are interpolated the same way, but only the x/y distance
 * decides which points are emitted.
 */
package com.evernote.eninkcontrol.touch;

public class MouseFilterWithVelocity {
    /**
     * The 1pt fields hold the last smoothed sample and the 2pt fields the previous raw input; the
     * 3pt fields hold the newest input.
     */
    public float x1pt;
    public float y1pt;
    public float x2pt;
    public float y2pt;
    public float x3pt;
    public float y3pt;
    public float v1pt;
    public float v2pt;
    public float v3pt;

    public float[] outX = new float[3];
    public float xLast;
    public float[] outY = new float[3];
    public float yLast;
    public float[] outV = new float[3];
    public float vLast;

    public float[] xt = new float[3];
    public float[] yt = new float[3];
    public float[] vt = new float[3];

    public MouseFilterWithVelocity() {
    }

    public int filterContinue(final float newX, final float newY, final float newPressure) {
        // we process the dots with the fix of the filter

        x3pt = newX * 9;
        y3pt = newY * 9;
        v3pt = newPressure * 9;

        // These are the points one third and two thirds of the way from the previous raw input to
        // the new one.
        float x1pt_c = (x3pt - x2pt) / 3 + x2pt;
        float y1pt_c = (y3pt - y2pt) / 3 + y2pt;
        float v1pt_c = (v3pt - v2pt) / 3 + v2pt;
        float x2pt_c = (x3pt - x2pt) * 2 / 3 + x2pt;
        float y2pt_c = (y3pt - y2pt) * 2 / 3 + y2pt;
        float v2pt_c = (v3pt - v2pt) * 2 / 3 + v2pt;

        // Example: after filterStart(0,0,p), filterContinue(9,0,p) gives x1pt_c=27 and x2pt_c=54,
        // so xt becomes 0, 9 and 24, which scale back to 0, 1 and 2.67.
        xt[0] = (x2pt - x1pt) / 3 + x1pt;
        yt[0] = (y2pt - y1pt) / 3 + y1pt;
        vt[0] = (v2pt - v1pt) / 3 + v1pt;

        xt[1] = (x1pt_c - xt[0]) / 3 + xt[0];
        yt[1] = (y1pt_c - yt[0]) / 3 + yt[0];
        vt[1] = (v1pt_c - vt[0]) / 3 + vt[0];

        xt[2] = (x2pt_c - xt[1]) / 3 + xt[1];
        yt[2] = (y2pt_c - yt[1]) / 3 + yt[1];
        vt[2] = (v2pt_c - vt[1]) / 3 + vt[1];

        // and now we update the filter

        x1pt = xt[2];
        x2pt = x3pt;
        y1pt = yt[2];
        y2pt = y3pt;
        v1pt = vt[2];
        v2pt = v3pt;

        // and now zoom out and filter same points
        // and remove too close points ...
        int nPtsOut = 0;

        for (int i = 0; i < 3; i++) {
            float nextX = xt[i] / 9f;
            float nextY = yt[i] / 9f;
            float nextV = vt[i] / 9f;
            float dX = nextX - xLast;
            if (dX < 0) {
                dX = -dX;
            }
            float dY = nextY - yLast;
            if (dY < 0) {
                dY = -dY;
            }

            // In the example above, only 2.67 is emitted, because the distance must exceed 1 in x
            // plus y. Because the test is written as a negation, a NaN distance also counts and is
            // emitted.
            if (!(dX + dY <= 1f)) {
                outX[nPtsOut] = xLast = nextX;
                outY[nPtsOut] = yLast = nextY;
                outV[nPtsOut] = vLast = nextV;
                nPtsOut++;
            }
        }
        return nPtsOut;
    }

    /**
     * Seeds all state with the first sample and emits that sample unchanged as the single output
     * point.
     */
    public int filterStart(final float newX, final float newY, final float newPressure) {
        x1pt = x2pt = x3pt = newX * 9;
        y1pt = y2pt = y3pt = newY * 9;
        v1pt = v2pt = v3pt = newPressure * 9;
        outX[0] = xLast = newX;
        outY[0] = yLast = newY;
        outV[0] = vLast = newPressure;
        return 1;
    }
}
