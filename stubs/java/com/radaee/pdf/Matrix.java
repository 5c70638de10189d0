// Stand-in for Radaee PDF's Matrix (not served): maps PDF page space (origin bottom left) to bitmap pixels.
package com.radaee.pdf;

public class Matrix {
    final float scaleX;
    final float scaleY;
    final float x0;
    final float y0;

    /** x' = scaleX * x + x0, y' = scaleY * y + y0, with (x, y) in PDF points from the bottom left. */
    public Matrix(float scaleX, float scaleY, float x0, float y0) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.x0 = x0;
        this.y0 = y0;
    }

    /**
     * Empty here; Radaee's Destroy frees its native matrix.
     */
    public void Destroy() {
    }
}
