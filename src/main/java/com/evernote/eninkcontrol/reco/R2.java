/*
 * Static geometry helpers for shape recognition, working on Vertex points and on strokes stored as
 * flat int arrays of interleaved x,y values. Fixed-point values carry FIX_SHIFT fractional bits,
 * so 1.0 is 1024, and getShifted and getUnshifted convert to and from that form. The stroke
 * methods address points in different ways: getDist and getDistL on arrays take point indices and
 * double them. findCos, coincide, findOrient, Rotate2 and the array vectProd2 take raw array
 * offsets, while isCircle and invertBuf take point counts.
 */
package com.evernote.eninkcontrol.reco;

public class R2 implements RiteConstants  {

    /**
     * Interpolates y linearly between (x0,y0) and (x3,y3), clamped outside that range, with the
     * weight in 1/128 steps. Example: x0=0, x3=100, y0=0, y3=200 and xt=25 give timeT=96 and
     * (32*200)>>7 = 50.
     */
    public static long BSpline(long x0, long x3, long y0, long y3, long xt) {

        if (xt <= x0) {
            return y0;
        }
        if (xt >= x3) {
            return y3;
        }

        long timeT = 128 * (x3 - xt) / (x3 - x0);

        long result = (timeT * y0 + (128 - timeT) * y3) >> 7;
        return result;
    }


    /**
     * Returns -1 for non-positive input. Otherwise it counts right shifts until the value is at
     * most 3, then adds 0, 1 or 2 for a remainder of 1, 2 or 3. Examples: 8 gives 3, 12 gives 4
     * and 5 gives 2.
     */
    public static long log(long xx) {

        long result = -1;
        if (xx <= 0) {
            return result;
        }
        long value = xx;

        result = 0;

        while (value > 3) {

            value >>= 1;

            result++;
        }

        if (value == 1) {
            return result;
        } else if (value == 2) {
            result++;
        } else {
            result += 2;
        }
        return result;
    }

    /**
     * Reverses the order of pointsNum points in place, where each point is lIndex consecutive
     * values; the values inside a point keep their order. Example: pointsNum=3 and lIndex=2 swap
     * offsets 0,1 with 4,5 and leave the middle point alone.
     */
    public static void invertBuf(long[] stroke, int pointsNum, int lIndex) {

        int start = 0;
        int end = (pointsNum - 1) * lIndex;

        while (start < end) {

            for (int i = 0; i < lIndex; i++) {

                long tmp = stroke[start + i];
                stroke[start + i] = stroke[end + i];
                stroke[end + i] = tmp;
            }

            start += lIndex;
            end -= lIndex;
        }
    }

    /**
     * Does the same reversal as the long version, for int strokes.
     */
    public static void invertBuf(int[] stroke, int pointsNum, int lIndex) {

        int start = 0;
        int end = (pointsNum - 1) * lIndex;

        while (start < end) {

            for (int i = 0; i < lIndex; i++) {

                int tmp = stroke[start + i];
                stroke[start + i] = stroke[end + i];
                stroke[end + i] = tmp;
            }

            start += lIndex;
            end -= lIndex;
        }
    }

    /**
     * Returns the squared distance, so callers can compare lengths without a square root.
     */
    public static long getDist2(Vertex vtx1, Vertex vtx2) {

        long dx = vtx1._pntX - vtx2._pntX;
        long dy = vtx1._pntY - vtx2._pntY;
        return dx * dx + dy * dy;
    }

    public static double getDist(int x1, int y1, int x2, int y2)  {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    // rounded distance between two points of the stroke, given by point index
    public static double getDist(int[] stroke, int idx1, int idx2)  {
        return Math.sqrt((stroke[idx1 * 2] - stroke[idx2 * 2]) * (stroke[idx1 * 2] - stroke[idx2 * 2]) + (stroke[idx1 * 2 + 1] - stroke[idx2 * 2 + 1]) * (stroke[idx1 * 2 + 1] - stroke[idx2 * 2 + 1])) + 0.5;
    }

    /**
     * Converts the rounded distance to fixed point; a 3-4-5 pair gives (5+0.5)*1024 = 5632.
     */
    public static long getDistL(int[] stroke, int idx1, int idx2)  {
        return getShifted(getDist(stroke, idx1, idx2));
    }


    public static double getDist(Vertex v1, Vertex v2)  {
        return getDist(v1._pntX, v1._pntY, v2._pntX, v2._pntY);
    }

    public static double getDistL(int x1, int y1, int x2, int y2)  {
        return getShifted(getDist(x1, y1, x2, y2));
    }

    /**
     * Divides with the quotient scaled by 1024. The work is done in double so that m32*1024 cannot
     * overflow, and the result is truncated toward zero.
     */
    public static long DIV32(long m32, long divisor) {
        long result = (long)((double)m32 * (double)(1 << FIX_SHIFT) / (double)divisor);
        return result;
    }


    public static boolean angle2(double[] vals, Vertex aa, Vertex bb, Vertex cc) {
        return angle2(vals, aa._pntX, aa._pntY, bb._pntX, bb._pntY, cc._pntX, cc._pntY);
    }

    /**
     * Fills vals with the signed sine at SIN_INDEX and the cosine at COS_INDEX of the angle at
     * (x0,y0) between the two rays, and with the two ray lengths at D1_INDEX and D2_INDEX. It
     * returns false, leaving only the lengths set, when the length product is below 1, which
     * happens only when a ray has zero length.
     */
    public static boolean angle2(double[] vals, int x0, int y0, int x1, int y1, int x2, int y2) {

        long vx1 = x1 - x0;
        long vy1 = y1 - y0;
        long vx2 = x2 - x0;
        long vy2 = y2 - y0;

        vals[2] = getDist(x1, y1, x0, y0);
        vals[3] = getDist(x2, y2, x0, y0);

        double dd1 = vals[2];
        double dd2 = vals[3];

        double ddprod = dd1 * dd2;

        if (Math.abs(ddprod) < 1) {
            return false;
        }

        vals[1] = (vx1 * vx2 + vy1 * vy2) / ddprod;
        vals[0] = (vx1 * vy2 - vx2 * vy1) / ddprod;

        return true;
    }

    /**
     * Returns the cosine of the angle at offset p1 between p0 and p2, using the side lengths d0
     * and d2 as given. It returns 0 if either length is zero.
     */
    public static double findCos(int[] stroke, int p0, int p1, int p2, long d0, long d2) {

        int dx01 = stroke[p0] - stroke[p1];
        int dx21 = stroke[p2] - stroke[p1];
        int dy01 = stroke[p0 + 1] - stroke[p1 + 1];
        int dy21 = stroke[p2 + 1] - stroke[p1 + 1];

        long dpr = dx01 * dx21 + dy01 * dy21;

        long divisor = d0 * d2;

        if (divisor == 0) {
            return 0;
        }

        return ((double) dpr / (double) divisor);
    }

    public static boolean coincide(int[] stroke, int idx1, int idx2) {

        int tmpDelta;

        tmpDelta = stroke[idx1 + 0] - stroke[idx2 + 0];
        tmpDelta = Math.abs(tmpDelta);

        tmpDelta = stroke[idx1 + 1] - stroke[idx2 + 1];
        tmpDelta = Math.abs(tmpDelta);

        return true;
    }

    public static long getShifted(double value)  {

        long result = (long)(value * (double)(1 << FIX_SHIFT));
        return result;
    }

    public static double getUnshifted(long valueShifted)  {
        return ((double)valueShifted / (double)(1 << FIX_SHIFT));
    }

    /**
     * Gives the sign of the turn from idx0 through idx1 to idx2: -1 for a negative cross product,
     * and 1 otherwise, including for collinear points.
     */
    public static int findOrient(int[] stroke, int idx0, int idx1, int idx2) {

        int p01x = stroke[idx0 + 0] - stroke[idx1 + 0];
        int p01y = stroke[idx0 + 1] - stroke[idx1 + 1];
        int p21x = stroke[idx2 + 0] - stroke[idx1 + 0];
        int p21y = stroke[idx2 + 1] - stroke[idx1 + 1];

        int crossProduct = p01x * p21y - p01y * p21x;

        if (crossProduct < 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Cross product of vector p0->p1 with vector p2->p3; it is zero when the two vectors are
     * parallel.
     */
    public static long vectProd2(int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
        long vxa = p1x - p0x;
        long vxb = p3x - p2x;
        long vya = p1y - p0y;
        long vyb = p3y - p2y;
        long cp = vxa * vyb - vxb * vya;
        return cp;
    }

    //== 1024
    public static long vectAngle(Vertex p0, Vertex p1, long l01,  Vertex p2, Vertex p3, long l23) {

        // Returns the cosine between p0->p1 and p2->p3 scaled by 1024, with l01 and l23 given as
        // fixed-point lengths. Each shift by FIX_SHIFT2 leaves length*32, so the divisor is the
        // length product times 1024, which cancels the shift on the dot product. Example: two
        // (10,0) vectors with lengths 10240 give 102400/102400, returned as 1024. A length under
        // 32 makes the divisor 0, and the method returns 0.
        int dx0la = p1._pntX - p0._pntX;
        int dx0lb = p3._pntX - p2._pntX;
        int dy0 = p1._pntY - p0._pntY;
        int dy1 = p3._pntY - p2._pntY;
        long dotProd = (long)(dx0la * dx0lb + dy0 * dy1) << FIX_SHIFT;

        long divisor = (l01 >> FIX_SHIFT2) * (l23 >> FIX_SHIFT2);
        if (divisor == 0) {
            return 0;
        }
        return DIV32(dotProd, divisor);
    }

    /**
     * Cross product of the vectors between two pairs of raw offsets.
     */
    public static long vectProd2(int[] stroke, int v1start, int v1end, int v2start, int v2end) {

        long vxa = stroke[v1end] - stroke[v1start];
        long vya = stroke[v1end + 1] - stroke[v1start + 1];
        long vxb = stroke[v2end] - stroke[v2start];
        long vyb = stroke[v2end + 1] - stroke[v2start + 1];
        long crosProd = vxa * vyb - vya * vxb;
        return crosProd;
    }

    public static boolean areCollinear(int l0x0, int l0y0, int l0x1, int l0y1, long l0len, int l1x0, int l1y0, int l1x1, int l1y1, long l1len,  int threshold) {

        int vx0 = l0x1 - l0x0;
        int vx1 = l1x1 - l1x0;
        int vy0 = l0y1 - l0y0;
        int vy1 = l1y1 - l1y0;

        int scalarProd = vx0 * vx1 + vy0 * vy1;
        // Here the lengths divide a plain dot product, so they must be plain lengths, not fixed
        // point. Opposite directions are rejected; otherwise 1 - cos, scaled by 1024, must fall
        // below threshold. Example: a cos of 0.99 scales to about 10.2, which passes a threshold
        // of 14.
        double cosa = (double)scalarProd / l0len / l1len;

        if (cosa < 0) {
            return false;
        }
        double sin2a = 1.0 - cosa;
        if (sin2a < 0) {
            sin2a = 0;
        }
        if (sin2a * (double)(1 << FIX_SHIFT) < threshold) {
            return true;
        }
        return false;
    }


    public static boolean isCircle(int[] stroke, int pointsNum, int[] center1, int[] radius1, double[] x_) {

        // Takes the center as the mean of the first pointsNum-1 points, so the last point is left
        // out, then finds the smallest and largest squared distance to that center. pointsNum must
        // be at least 2.
        long centerX_ = 0;
        long centerY_ = 0;

        long max_r = 0;
        long min_r = 999999999;

        double max_r_ = 0;
        double min_r_ = 0;
        for (int i = 0; i < 2 * (pointsNum - 1); i += 2) {
            centerX_ += stroke[i];
            centerY_ += stroke[i + 1];
        }

        centerX_ = (centerX_ + 1) / (pointsNum - 1);
        centerY_ = (centerY_ + 1) / (pointsNum - 1);

        centerX_ += 1;
        centerY_ += 1;

        center1[0] = (int)centerX_;
        center1[1] = (int)centerY_;
        long r_ = 0;
        for (int i = 0; i < 2 * (pointsNum - 1); i += 2) {

            r_ = (stroke[i] - center1[0]) * (stroke[i] - center1[0]) +
                    (stroke[i + 1] - center1[1]) * (stroke[i + 1] - center1[1]);

            if (max_r < r_) {
                max_r = r_;
            }

            if (min_r > r_) {
                min_r = r_;
            }
        }

        max_r_ = Math.sqrt((double) max_r);
        min_r_ = Math.sqrt((double) min_r);

        if (min_r + max_r == 0) {
            return false;
        }

        // Worked example: radii of 90 and 110 give an aspect of 20/200 = 0.1, which is below 0.15,
        // so the stroke counts as a circle of radius 100.
        double avg = (max_r_ + min_r_) / 2.0;

        double aspect = Math.abs((max_r_ - min_r_) / (max_r_ + min_r_));

        if (aspect < 0.15) {
            radius1[0] = (int)avg;
            radius1[0] = (int)avg;
            return true;
        }

        // When the stroke is not round enough, radius1 gets the largest and smallest radius, and
        // x_ receives the direction of the last point from the center.
        radius1[0] = (int)max_r_;
        radius1[1] = (int)min_r_;

        if (max_r == 0) {
            return false;
        }

        // Both components are divided by the largest radius and clamped to [-1,1]. The larger one
        // is then kept and the smaller rebuilt from it with its own sign, so x_ holds a unit
        // cosine and sine.
        double cosa = (stroke[(pointsNum - 1) * 2] - center1[0]) / max_r_;
        if (cosa < -1.0) {
            cosa = -1.0;
        }
        if (cosa > 1.0) {
            cosa = 1.0;
        }
        double sina = (stroke[(pointsNum - 1) * 2 + 1] - center1[1]) / max_r_;
        if (sina < -1.0) {
            sina = -1.0;
        }
        if (sina > 1.0) {
            sina = 1.0;
        }

        if (Math.abs(cosa) > Math.abs(sina)) {
            // |sina| < sin45
            if (sina > 0) {
                sina = Math.sqrt(1.0 - cosa * cosa);
            } else {
                sina = -Math.sqrt(1.0 - cosa * cosa);
            }
        } else {
            // |cosa| < cos45
            if (cosa > 0) {
                cosa = Math.sqrt(1.0 - sina * sina);
            } else {
                cosa = -Math.sqrt(1.0 - sina * sina);
            }

        }

        x_[0] = cosa;
        x_[1] = sina;

        return false;

    }

    /**
     * Rotates the point at idx about the origin using a double cosine and sine, and truncates the
     * results to int.
     */
    public static void rotate2_1(int[] vara, int idx, double cosa, double sina) {

        int x_ = (int)(vara[idx] * cosa - vara[idx + 1] * sina);
        int y_ = (int)(vara[idx] * sina + vara[idx + 1] * cosa);
        vara[idx] = x_;
        vara[idx + 1] = y_;
    }

    //== vectors angle*1024
    public static void Rotate2(Vertex v0, Vertex vThis, long cosa, long sina) {

        // Rotates vThis in place about v0, or about the origin when v0 is null, with cosa and sina
        // scaled by 1024. Example: cosa=0 and sina=1024 turn the offset (10,0) into (0,10).
        long x_;
        long y_;
        if (v0 != null) {
            x_ = vThis._pntX - v0._pntX;
            y_ = vThis._pntY - v0._pntY;
        } else {
            //v0 is zero
            x_ = vThis._pntX;
            y_ = vThis._pntY;
        }
        long x__ = (cosa * x_ - sina * y_) >> FIX_SHIFT;
        long y__ = (cosa * y_ + sina * x_) >> FIX_SHIFT;
        if (v0 != null) {
            vThis._pntX = (int)(v0._pntX + x__);
            vThis._pntY = (int)(v0._pntY + y__);
        } else {
            vThis._pntX = (int)x__;
            vThis._pntY = (int)y__;
        }
    }

    /**
     * Applies the same fixed-point rotation about (c_x,c_y) to the point at raw offset p_idx of a
     * stroke array.
     */
    public static void Rotate2(int c_x, int c_y, int[] stroke, int p_idx, long cosa, long sina) {

        long pdx = stroke[p_idx] - c_x;
        long pdy = stroke[p_idx + 1] - c_y;
        stroke[p_idx] = (int)(c_x + ((pdx * cosa - pdy * sina) >> FIX_SHIFT));
        stroke[p_idx + 1] = (int)(c_y + ((pdx * sina + pdy * cosa) >> FIX_SHIFT));
    }
}
