/*
 * Converts an android.graphics.Matrix into a 16-float OpenGL matrix and measures the rotation that
 * a Matrix applies.
 */
package com.evernote.eninkcontrol.util;

import android.graphics.Matrix;

public class MatrixHelper {

    public static float[] convert2DMatrixToGL(Matrix mSurfaceMatrix) {
        float[] mMatrixValues = new float[9];
        mSurfaceMatrix.getValues(mMatrixValues);
        return convert2DMatrixToGL(mMatrixValues);
    }

    public static double getRotationCCWRotation(Matrix mSurfaceMatrix) {
        // Source points (0,0) and (0,1) at indices 4..7, mapped into indices 0..3
        float[] pPoints = new float[8];
        pPoints[4] = 0;
        pPoints[5] = 0;
        pPoints[6] = 0;
        pPoints[7] = 1;
        mSurfaceMatrix.mapPoints(pPoints, 0, pPoints, 4, 2);

        // Measures the angle between the mapped unit y vector and +y: identity gives 0,
        // setRotate(90) maps (0,1) to (-1,0) and gives 90, and setRotate(-90) gives -90. Results
        // lie in -180..180, and a matrix that collapses the vector gives NaN.
        double hyp = Math.hypot(pPoints[2]-pPoints[0], pPoints[3]-pPoints[1]);
        double rotdegree = Math.acos((pPoints[3]-pPoints[1]) / hyp) * 180.0 / Math.PI;
        // if on the right side of the quadrant then reverse angle
        if (pPoints[2] - pPoints[0] > 0) {
            rotdegree *= -1.0f;
        }

        return rotdegree;
    }

    /**
     * Fills the caller's 9-float buffer instead of allocating one, though the 16-float result is
     * still a new array.
     */
    public static float[] convert2DMatrixToGL(Matrix mOutputMatrix, float[] tempMatrixValues) {
        mOutputMatrix.getValues(tempMatrixValues);
        return convert2DMatrixToGL(tempMatrixValues);
    }

    /**
     * Lays the affine 3x3 out column-major as a 4x4: scale and skew go to indices 0, 1, 4 and 5,
     * and translation to 12 and 13, so translate(10,20) puts 10 and 20 there. Perspective values
     * 6..8 are dropped.
     */
    public static float[] convert2DMatrixToGL(float[] mMatrixValues) {
        float[] mMatrixGL = new float[]{mMatrixValues[0], mMatrixValues[3], 0, 0,
                mMatrixValues[1], mMatrixValues[4], 0, 0,
                0, 0, 1, 0,
                mMatrixValues[2], mMatrixValues[5], 0, 1};
        return mMatrixGL;
    }
}
