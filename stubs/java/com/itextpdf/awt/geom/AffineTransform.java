// Stand-in for iText 5's AffineTransform (com.itextpdf.awt.geom), a port of java.awt.geom.AffineTransform.
package com.itextpdf.awt.geom;

/** A 2D affine transform [m00 m01 m02; m10 m11 m12], as in java.awt.geom. */
public class AffineTransform {
    /**
     * All six entries are final, so unlike java.awt.geom.AffineTransform there is no translate,
     * scale or concatenate; build a new transform instead.
     */
    private final double m00;
    private final double m10;
    private final double m01;
    private final double m11;
    private final double m02;
    private final double m12;

    /** The identity transform. */
    public AffineTransform() {
        this(1, 0, 0, 1, 0, 0);
    }

    public AffineTransform(float m00, float m10, float m01, float m11, float m02, float m12) {
        this((double) m00, m10, m01, m11, m02, m12);
    }

    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    public static AffineTransform getTranslateInstance(double mx, double my) {
        return new AffineTransform(1, 0, 0, 1, mx, my);
    }

    public static AffineTransform getScaleInstance(double scx, double scY) {
        return new AffineTransform(scx, 0, 0, scY, 0, 0);
    }

    /** The six values in the order m00, m10, m01, m11, m02, m12. */
    public void getMatrix(double[] matrix) {
        matrix[0] = m00;
        matrix[1] = m10;
        matrix[2] = m01;
        matrix[3] = m11;
        if (matrix.length > 4) {
            matrix[4] = m02;
            matrix[5] = m12;
        }
    }
}
