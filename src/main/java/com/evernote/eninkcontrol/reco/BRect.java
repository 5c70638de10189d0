/*
 * Holds an int rectangle that is set explicitly and then grown one point at a time with union.
 * Width, height and centers are computed from the four edges when asked.
 */
package com.evernote.eninkcontrol.reco;

/**
 * Integer bounding rectangle of a stroke for the shape recognizer; right and bottom are included.
 */
public class BRect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(BRect src) {
        set(src.left, src.top, src.right, src.bottom);
    }

    public void setEmpty() {
        left = top = right = bottom = 0;
    }

    /**
     * Grows the rectangle to take in the point.
     */
    public void union(int x, int y) {
        // The else-if only holds while left <= right, when a point can lie beyond at most one
        // edge; start the first point with set(x, y, x, y), since after setEmpty the origin stays
        // inside the box.
        if (x < left) {
            left = x;
        } else if (x > right) {
            right = x;
        }
        if (y < top) {
            top = y;
        } else if (y > bottom) {
            bottom = y;
        }
    }

    public int width() {
        // Plain difference of edges, so a box around a single point has width 0; e.g. left 2,
        // right 5 gives 3.
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public int centerX() {
        // Shifting right by one halves the sum, rounding toward negative infinity: (3 + 6) >> 1 =
        // 4 and (-3 + 0) >> 1 = -2.
        return (left + right) >> 1;
    }

    public int centerY() {
        return (top + bottom) >> 1;
    }
}
