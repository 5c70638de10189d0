package com.evernote.eninkcontrol.touch;

/**
 * Smooths integer pointer positions in fixed point scaled by 9 and emits up to three points per
 * input. Call filterStart first, otherwise the history begins at 0,0.
 */
public class MouseFilter {
    public int x1pt; // with factor of 9
    public int y1pt;
    public int x2pt; // with factor of 9
    public int y2pt;
    public int x3pt; // with factor of 9
    public int y3pt;

    public int[] outX = new int[3];
    public int xLast;
    public int[] outY = new int[3];
    public int yLast;


    public MouseFilter() {
    }

    public int filterContinue(int x, int y) {
        // we process the dots with the fix of the filter

        int[] xBuf = new int[3];
        int[] yBuf = new int[3];

        // Example: after filterStart(0,0), filterContinue(9,0) gives xBuf 0, 9, 24, which output
        // as 0, 1, 3. Only 3 is more than 1 away, so one point is returned.
        x3pt = x * 9;
        y3pt = y * 9;

        int x1pt_c = (x3pt - x2pt) / 3 + x2pt;
        int y1pt_c = (y3pt - y2pt) / 3 + y2pt;
        int x2pt_c = (x3pt - x2pt) * 2 / 3 + x2pt;
        int y2pt_c = (y3pt - y2pt) * 2 / 3 + y2pt;

        xBuf[0] = (x2pt - x1pt) / 3 + x1pt;
        yBuf[0] = (y2pt - y1pt) / 3 + y1pt;

        xBuf[1] = (x1pt_c - xBuf[0]) / 3 + xBuf[0];
        yBuf[1] = (y1pt_c - yBuf[0]) / 3 + yBuf[0];

        xBuf[2] = (x2pt_c - xBuf[1]) / 3 + xBuf[1];
        yBuf[2] = (y2pt_c - yBuf[1]) / 3 + yBuf[1];

        // and now we update the filter

        x1pt = xBuf[2];
        x2pt = x3pt;
        y1pt = yBuf[2];
        y2pt = y3pt;

        // and now zoom out and filter same points
        // and remove too close points ...
        int nPtsOut = 0;

        for (int i = 0; i < 3; i++) {
            // Adding 4 before dividing by 9 rounds non-negative values to the nearest integer.
            int nextX = (int) ((xBuf[i] + 4.) / 9.);
            int dX = nextX - xLast;
            dX = (dX >= 0 ? dX : -dX);
            int nextY = (int) ((yBuf[i] + 4.) / 9.);
            int dY = nextY - yLast;
            dY = (dY >= 0 ? dY : -dY);

            if (dX + dY > 1) {
                outX[nPtsOut] = xLast = nextX;
                outY[nPtsOut] = yLast = nextY;
                nPtsOut++;
            }
        }
        // Only the first nPtsOut entries of outX and outY are fresh.
        return nPtsOut;
    }

    public int filterStart(final int newX, final int newY) {
        x1pt = x2pt = x3pt = newX * 9;
        y1pt = y2pt = y3pt = newY * 9;
        outX[0] = xLast = newX;
        outY[0] = yLast = newY;
        return 1;
    }
}
