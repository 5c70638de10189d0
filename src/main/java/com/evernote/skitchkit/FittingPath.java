/*
 * Turns a polyline of x,y pairs into a smooth path of cubic Béziers. getPath first runs
 * detectCorners, which marks both endpoints and sharp turns in _bCorner and fills per-point
 * smoothing counts in _vIters. For each run between corners, filterPoints then smooths the
 * interior points of _pts in place, and fitBeziers/recrFit fits curves to that run. Each fit tries
 * generateBezier, checks it with calcMaxError and refines it with improveParameters; if that
 * fails, it splits at the worst point with a shared tangent. detectCorners must run before
 * filterPoints, which reads _vIters.
 */
package com.evernote.skitchkit;

import android.graphics.PointF;

import com.evernote.skitchkit.views.EnumerablePath;

import java.util.ArrayList;

/**
 * getPath smooths _pts in place, so a second call re-detects corners on the already smoothed
 * points and smooths them again.
 */
public class FittingPath {
    /**
     * _tanFrom and _tanTo hold absolute positions of the two inner control points, not direction
     * vectors; evaluatePoint and getPath both use them that way.
     */
    public class Bezier {
        public float _fromX;
        public float _fromY;
        public float _tanFromX;
        public float _tanFromY;
        public float _tanToX;
        public float _tanToY;
        public float _toX;
        public float _toY;

        public Bezier(float fromX, float fromY, float tanFromX, float tanFromY, float tanToX, float tanToY, float toX, float toY) {
            this._fromX = fromX;
            this._fromY = fromY;
            this._tanFromX = tanFromX;
            this._tanFromY = tanFromY;
            this._tanToX = tanToX;
            this._tanToY = tanToY;
            this._toX = toX;
            this._toY = toY;
        }

        /**
         * Cubic Bernstein form; at t = 0.5 the four weights are 1/8, 3/8, 3/8, 1/8, so the result
         * is (from + 3·tanFrom + 3·tanTo + to) / 8.
         */
        public void evaluatePoint(double t, PointF out) {
            double oneMinusT = 1.0d - t;
            double tSqr = t * t;
            double oneMinusTSqr = oneMinusT * oneMinusT;
            double oneMinusTCubed = oneMinusTSqr * oneMinusT;
            double a = 3.0d * oneMinusTSqr * t;
            double b = 3.0d * oneMinusT * tSqr;
            double c = tSqr * t;
            out.set((float) ((((((double) _fromX) * oneMinusTCubed) + (((double) _tanFromX) * a)) + (((double) _tanToX) * b)) + (((double) _toX) * c)), (float) ((((((double) _fromY) * oneMinusTCubed) + (((double) _tanFromY) * a)) + (((double) _tanToY) * b)) + (((double) _toY) * c)));
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder().append("Bezier=(").append(this._fromX).append(",").append(this._fromY).append("),(").append(this._tanFromX).append(",");
            return builder.append(this._tanFromY).append("),(").append(this._tanToX).append(",").append(this._tanToY).append("),(").append(this._toX).append(",").append(this._toY).append(")").toString();
        }
    }

    public static final String TAG = "FittingPath";
    /**
     * Largest value written into _vIters by detectCorners.
     */
    public int _maxIters;
    /**
     * Flat x,y pairs: point i sits at [2i] and [2i+1]. filterPoints overwrites them.
     */
    public float[] _pts;
    public int _nPts;
    /**
     * True for both endpoints and for each detected corner; getPath fits a separate run of curves
     * between consecutive true entries.
     */
    public boolean[] _bCorner;
    /**
     * Smoothing pass count per point; entries 0 and _nPts-1 are never written by detectCorners and
     * keep the default 0.
     */
    public int[] _vIters;
    public float kDencityBase = 20.0f;
    public float kCornerDetectionVectorLength = 10.0f;
    /**
     * Degrees; a turn counts only when the angle between incoming and outgoing direction exceeds
     * this, so 90 means sharper than a right angle.
     */
    public float kMinCornerAngle = 90.0f;
    public float kPrecision = 1.5f;
    public int kIterations = 4;
    /**
     * When false, every interior point gets kIterations; when true, short segments get more
     * passes.
     */
    public boolean _bUseIndividualIterations = false;

    /**
     * startPoint is an offset into the float array, not a point index; nPts*2 floats are copied
     * from there. With kDencity 20 the corner vector length becomes 10 and kPrecision sqrt(4) = 2.
     */
    public FittingPath(float[] points, int startPoint, int nPts, float kDencity) {
        this._maxIters = 0;
        this._pts = new float[(nPts * 2)];
        for (int i = 0; i < this._pts.length; i++) {
            this._pts[i] = points[startPoint + i];
        }
        this._nPts = nPts;
        this._bCorner = new boolean[nPts];
        this._vIters = new int[nPts];
        this.kDencityBase = kDencity;
        this.kCornerDetectionVectorLength = kDencity / 2.0f;
        this.kPrecision = (float) Math.sqrt(kDencity / 5.0d);
    }

    /**
     * Only interior points are measured because the curve passes through both endpoints.
     * parameters is indexed relative to first. The result is a squared distance, and splitPoint gets the
     * index of the worst point.
     */
    public float calcMaxError(float[] points, int first, int last, Bezier curve, double[] parameters, int[] splitPoint) {
        // Stays at this default when no interior point has a positive error.
        splitPoint[0] = ((last - first) + 1) / 2;
        PointF pt = new PointF();
        double dist = 0.0d;
        for (int i = first + 1; i < last; i++) {
            curve.evaluatePoint(parameters[i - first], pt);
            // Squared distance; comparing squares avoids a sqrt per point, which is why fitBeziers
            // squares the tolerance.
            double ndist = (double) (((pt.x - points[i * 2]) * (pt.x - points[i * 2])) + ((pt.y - points[(i * 2) + 1]) * (pt.y - points[(i * 2) + 1])));
            if (ndist > dist) {
                dist = ndist;
                splitPoint[0] = i;
            }
        }
        return (float) dist;
    }

    /**
     * Returns the count of true entries in _bCorner, starting at 2 for the endpoints; getPath
     * ignores the count and uses only the flags and _vIters.
     */
    public int detectCorners() {
        int i;
        int nCorners = 2;
        int possibleCorner = -1;
        float[] vx = new float[this._nPts];
        float[] vy = new float[this._nPts];
        float[] l = new float[this._nPts];
        // Entry i is the segment from point i-1 to point i, so index 0 has no segment.
        vx[0] = 0.0f;
        vy[0] = 0.0f;
        for (i = 1; i < this._nPts; i++) {
            vx[i] = this._pts[i * 2] - this._pts[(i - 1) * 2];
            vy[i] = this._pts[(i * 2) + 1] - this._pts[((i - 1) * 2) + 1];
            l[i] = (float) Math.sqrt((double) ((vx[i] * vx[i]) + (vy[i] * vy[i])));
            this._bCorner[i] = false;
        }
        this._bCorner[0] = true;
        this._bCorner[this._nPts - 1] = true;
        double maxAngle = 0.0d;
        for (i = 1; i < this._nPts - 1; i++) {
            int startIndex = i;
            double prevDist = 0.0d;
            float prevVX = 0.0f;
            float prevVY = 0.0f;
            // Sums segments backward from point i until their total length reaches
            // kCornerDetectionVectorLength; when the stroke before i is shorter, the loop ends
            // with startIndex 0 and i is not measured.
            while (startIndex >= 1) {
                prevDist += (double) l[startIndex];
                prevVX += vx[startIndex];
                prevVY += vy[startIndex];
                if (prevDist >= ((double) this.kCornerDetectionVectorLength)) {
                    break;
                }
                startIndex--;
            }
            if (startIndex > 0) {
                // Same walk forward, starting with the segment from i to i+1; endIndex reaching
                // _nPts means too little length after i.
                int endIndex = i + 1;
                double nextDist = 0.0d;
                float nextVX = 0.0f;
                float nextVY = 0.0f;
                while (endIndex < this._nPts) {
                    nextDist += (double) l[endIndex];
                    nextVX += vx[endIndex];
                    nextVY += vy[endIndex];
                    if (nextDist >= ((double) this.kCornerDetectionVectorLength)) {
                        break;
                    }
                    endIndex++;
                }
                if (endIndex < this._nPts) {
                    // Angle in degrees between the summed incoming and outgoing vectors; a
                    // straight continuation gives 0 and a full reversal 180.
                    double angle = Math.acos((double) ((prevVX * nextVX) + (prevVY * nextVY)) / (Math.sqrt((double) ((nextVX * nextVX) + (nextVY * nextVY))) * Math.sqrt((double) ((prevVX * prevVX) + (prevVY * prevVY))))) / 3.141592653589793d * 180.0d;
                    // Consecutive sharp points form one candidate run and only the sharpest is
                    // kept; it is marked when a later measured point turns by kMinCornerAngle or
                    // less, so a run still open at the end of the loop is not marked.
                    if (angle > ((double) this.kMinCornerAngle)) {
                        if (angle > maxAngle) {
                            maxAngle = angle;
                            possibleCorner = i;
                        }
                    } else if (possibleCorner != -1) {
                        this._bCorner[possibleCorner] = true;
                        nCorners++;
                        possibleCorner = -1;
                        maxAngle = 0.0d;
                    } else {
                        maxAngle = 0.0d;
                    }
                }
            }
        }
        this._maxIters = 0;
        for (i = 1; i < this._nPts - 1; i++) {
            if (this._bUseIndividualIterations) {
                // Example: kDencityBase 20 and a segment of length 5 give (20/5)*2 + 4 = 12 passes
                // for that point, with kIterations 4.
                this._vIters[i] = (((int) (this.kDencityBase / l[i])) * 2) + this.kIterations;
            } else {
                this._vIters[i] = this.kIterations;
            }
            if (this._vIters[i] > this._maxIters) {
                this._maxIters = this._vIters[i];
            }
        }
        return nCorners;
    }

    /**
     * Each pass replaces a point with ¼ previous + ½ itself + ¼ next. indexFrom and indexTo move
     * only when isClosed, which wraps the two ends onto each other.
     */
    public void filterPoints(float[] pp, int indexFrom, int indexTo, int iterations, boolean isClosed) {
        // A span of at most two steps has at most one interior point and is left as is.
        if (indexTo - indexFrom <= 2) {
            return;
        }
        int k = iterations;
        while (k > 0) {
            float xStart = pp[indexFrom * 2];
            float yStart = pp[(indexFrom * 2) + 1];
            if (isClosed) {
                pp[indexFrom * 2] = (pp[(indexFrom + 1) * 2] * 0.25f) + ((xStart * 0.5f) + (pp[indexTo * 2] * 0.25f));
                pp[(indexFrom * 2) + 1] = (pp[((indexFrom + 1) * 2) + 1] * 0.25f) + ((yStart * 0.5f) + (pp[(indexTo * 2) + 1] * 0.25f));
            }
            // previous point before smoothing
            float xp = xStart;
            // xp/yp carry the pre-pass position of the last smoothed point, so the left neighbour
            // is read unsmoothed while the right one has not been touched yet this pass.
            float yp = yStart;
            for (int i = indexFrom + 1; i < indexTo; i++) {
                // Since k counts down from iterations, a point is smoothed in the passes where k <
                // _vIters[i]; with both equal to 4, that is the passes at k = 3, 2 and 1.
                if (this._vIters[i] > k) {
                    float xOld = pp[i * 2];
                    float yOld = pp[(i * 2) + 1];
                    pp[i * 2] = (pp[(i + 1) * 2] * 0.25f) + ((pp[i * 2] * 0.5f) + (xp * 0.25f));
                    pp[(i * 2) + 1] = (pp[((i + 1) * 2) + 1] * 0.25f) + ((pp[(i * 2) + 1] * 0.5f) + (yp * 0.25f));
                    xp = xOld;
                    yp = yOld;
                }
            }
            if (isClosed) {
                pp[indexTo * 2] = (xStart * 0.25f) + ((pp[indexTo * 2] * 0.5f) + (xp * 0.25f));
                pp[(indexTo * 2) + 1] = (yStart * 0.25f) + ((pp[(indexTo * 2) + 1] * 0.5f) + (yp * 0.25f));
            }
            k--;
        }
    }

    /**
     * Only the end tangents are computed here; they point inward, from first toward first+1 and
     * from last toward last-1. A single-point range leaves them as (0,0).
     */
    public void fitBeziers(ArrayList<Bezier> output, float[] points, int first, int last, float maxError) {
        PointF tan1 = new PointF();
        PointF tan2 = new PointF();
        if (last - first >= 1) {
            tan1.set(points[(first + 1) * 2] - points[first * 2], points[((first + 1) * 2) + 1] - points[(first * 2) + 1]);
            normalize(tan1);
            tan2.set(points[(last - 1) * 2] - points[last * 2], points[((last - 1) * 2) + 1] - points[(last * 2) + 1]);
            normalize(tan2);
        }
        // Squared because calcMaxError returns squared distances: kPrecision 2 allows a squared
        // error of 4.
        recrFit(output, points, first, last, tan1, tan2, maxError * maxError, 0);
    }

    // Least-squares fit of the two inner control point distances along the given end tangents.
    public Bezier generateBezier(float[] points, int first, int last, double[] parameters, PointF tan1, PointF tan2) {
        int i;
        double l = 0.0d;
        double r = 0.0d;
        double a = 0.0d;
        double b = 0.0d;
        double c = 0.0d;
        // Accumulates the 2x2 normal equations [a b; b c]·[alphaL; alphaR] = [l; r], where alphaL
        // and alphaR are the distances of the inner control points along tan1 and tan2.
        for (i = first; i <= last; i++) {
            double t = parameters[i - first];
            double oneMinusT = 1.0d - t;
            double oneMinusTSqr = oneMinusT * oneMinusT;
            double tSqr = t * t;
            double b0 = oneMinusT * oneMinusTSqr;
            double b1 = oneMinusTSqr * t * 3.0d;
            double b2 = oneMinusT * tSqr * 3.0d;
            double b3 = t * tSqr;
            double a1x = tan1.x * b1;
            double a1y = tan1.y * b1;
            double a2x = tan2.x * b2;
            double a2y = tan2.y * b2;
            a = a1y * a1y + a1x * a1x + a;
            b = a1y * a2y + a1x * a2x + b;
            c = a2y * a2y + a2x * a2x + c;
            double distX = ((double) points[i * 2]) - ((points[last * 2] * (b2 + b3)) + (points[first * 2] * (b0 + b1)));
            double distY = ((double) points[(i * 2) + 1]) - ((points[(last * 2) + 1] * (b2 + b3)) + (points[(first * 2) + 1] * (b0 + b1)));
            l = a1y * distY + a1x * distX + l;
            r = a2y * distY + a2x * distX + r;
        }
        double det_C0_C1 = (a * c) - (b * b);
        double alphaL;
        double alphaR;
        // A near-singular system has no unique solution, so one shared distance is taken from
        // whichever row sum is not near zero, else 0.
        if (det_C0_C1 < 1.0E-6d && det_C0_C1 > -1.0E-6d) {
            double sumAB = a + b;
            if (sumAB > 1.0E-6d || sumAB < -1.0E-6d) {
                alphaL = l / sumAB;
            } else {
                double sumBC = b + c;
                if (sumBC > 1.0E-6d || sumBC < -1.0E-6d) {
                    alphaL = r / sumBC;
                } else {
                    alphaL = 0.0d;
                }
            }
            alphaR = alphaL;
        } else {
            // Cramer's rule on the 2x2 system.
            double det_C0_X = (a * r) - (b * l);
            double det_X_C1 = (l * c) - (r * b);
            alphaL = det_X_C1 / det_C0_C1;
            alphaR = det_C0_X / det_C0_C1;
        }
        // A tiny or negative distance would place a control point on or behind its endpoint; a
        // third of the chord is used instead, so a 30-unit chord gives handles 10 units long.
        if (alphaL < 1.0E-6d || alphaR < 1.0E-6d) {
            float dx = points[last * 2] - points[first * 2];
            float dy = points[(last * 2) + 1] - points[(first * 2) + 1];
            alphaL = ((float) Math.sqrt((double) ((dy * dy) + (dx * dx)))) / 3.0f;
            alphaR = alphaL;
        }
        // Endpoints are kept exactly; only the inner control points move, along the fixed
        // tangents.
        return new Bezier((float) points[first * 2], (float) points[(first * 2) + 1], (float) (((double) points[first * 2]) + (((double) tan1.x) * alphaL)), (float) (((double) points[(first * 2) + 1]) + (((double) tan1.y) * alphaL)), (float) (((double) points[last * 2]) + (((double) tan2.x) * alphaR)), (float) (((double) points[(last * 2) + 1]) + (((double) tan2.y) * alphaR)), (float) points[last * 2], (float) points[(last * 2) + 1]);
    }

    public EnumerablePath getPath() {
        int firstPoint;
        int i;
        float xp;
        float yp;
        float xNew;
        float yNew;
        // An empty input yields an empty path before detectCorners, whose indexing needs at least
        // one point.
        if (this._nPts == 0) {
            return new EnumerablePath();
        }
        detectCorners();
        ArrayList<Bezier> commands = new ArrayList<>();
        int p1 = 0;
        // p1 always lands on a corner or the last point, and _bCorner[nPts-1] is true, so each
        // pass advances to the next corner.
        do {
            if (this._bCorner[p1]) {
                int p2 = p1 + 1;
                while (p2 < this._nPts && !this._bCorner[p2]) {
                    p2++;
                }
                int c2 = p2;
                // p2 reaches _nPts only when p1 is already the last index, which happens with a
                // single point; that range is fitted without smoothing.
                if (p2 == this._nPts) {
                    c2 = p2 - 1;
                } else {
                    filterPoints(this._pts, p1, c2, this.kIterations, false);
                }
                fitBeziers(commands, this._pts, p1, c2, this.kPrecision);
                p1 = c2;
            }
        } while (p1 < this._nPts - 1);
        // Curves share endpoints, so one moveTo to the first start point is followed only by
        // cubicTo calls.
        if (!commands.isEmpty()) {
            EnumerablePath result = new EnumerablePath(2, (commands.size() * 3) + 2);
            firstPoint = 1;
            for (Bezier bz : commands) {
                if (firstPoint != 0) {
                    firstPoint = 0;
                    result.moveTo(bz._fromX, bz._fromY);
                }
                result.cubicTo(bz._tanFromX, bz._tanFromY, bz._tanToX, bz._tanToY, bz._toX, bz._toY);
            }
            return result;
        }
        // Polyline form: each step goes from the previous point to the midpoint and on to the new
        // point, with every control point on that segment, so it traces straight lines.
        EnumerablePath result2 = new EnumerablePath(2, this._nPts * 4);
        i = 0;
        xp = 0.0f;
        yp = 0.0f;
        for (firstPoint = 1; i < this._nPts; firstPoint = 0) {
            if (firstPoint != 0) {
                xp = this._pts[i * 2];
                yp = this._pts[(i * 2) + 1];
                result2.moveTo(xp, yp);
                // A 0.01 step out and back gives the first point a nonzero extent so a lone point
                // still draws.
                result2.lineTo(xp + 0.01f, yp);
                result2.lineTo(xp, yp);
            } else {
                xNew = (xp + this._pts[i * 2]) / 2.0f;
                yNew = (yp + this._pts[(i * 2) + 1]) / 2.0f;
                result2.quadTo(xp, yp, xNew, yNew);
                xp = this._pts[i * 2];
                yp = this._pts[(i * 2) + 1];
                result2.quadTo(xNew, yNew, xp, yp);
            }
            i++;
        }
        return result2;
    }

    /**
     * Runs one Newton step per point against the current curve, then shifts and scales the results
     * so the first is 0 and the last is 1 again.
     */
    public void improveParameters(float[] points, int first, int last, double[] parameters, Bezier curve) {
        // c1..c3 are the control-point differences times 3, the coefficients of the derivative as
        // a quadratic Bézier; d1 and d2 are those of the second derivative as a line.
        double c1x = ((double) (curve._tanFromX - curve._fromX)) * 3.0d;
        double c1y = ((double) (curve._tanFromY - curve._fromY)) * 3.0d;
        double c2x = ((double) (curve._tanToX - curve._tanFromX)) * 3.0d;
        double c2y = ((double) (curve._tanToY - curve._tanFromY)) * 3.0d;
        double c3x = ((double) (curve._toX - curve._tanToX)) * 3.0d;
        double c3y = ((double) (curve._toY - curve._tanToY)) * 3.0d;
        double d1x = (c2x - c1x) * 2.0d;
        double d1y = (c2y - c1y) * 2.0d;
        double d2x = (c3x - c2x) * 2.0d;
        double d2y = (c3y - c2y) * 2.0d;
        for (int i = first; i <= last; i++) {
            parameters[i - first] = newtonRhapson(curve, points[i * 2], points[(i * 2) + 1], parameters[i - first], c1x, c1y, c2x, c2y, c3x, c3y, d1x, d1y, d2x, d2y);
        }
        // rescale the parameters back to [0, 1]
        double beginning = parameters[0];
        double length = parameters[last - first] - beginning;
        for (int i = 0; i < (last - first) + 1; i++) {
            parameters[i] = (parameters[i] - beginning) / length;
        }
    }

    /**
     * Needs neighbours at i-1 and i+1. Averages the two unit directions pointing backward; for
     * (0,0),(10,0),(10,10) at i=1 that is (-0.707,-0.707). The result points toward i-1, so it
     * serves as the left half's end tangent.
     */
    public PointF middleTangent(float[] points, int i) {
        PointF tanOut = new PointF(points[(i - 1) * 2] - points[i * 2], points[((i - 1) * 2) + 1] - points[(i * 2) + 1]);
        PointF tanIn = new PointF(points[i * 2] - points[(i + 1) * 2], points[(i * 2) + 1] - points[((i + 1) * 2) + 1]);
        normalize(tanOut);
        normalize(tanIn);
        tanOut.x += tanIn.x;
        tanOut.y += tanIn.y;
        normalize(tanOut);
        return tanOut;
    }

    // One Newton-Raphson step refining the curve parameter u for the point (px, py).
    public double newtonRhapson(Bezier curve, float px, float py, double u, double c1x, double c1y, double c2x, double c2y, double c3x, double c3y, double d1x, double d1y, double d2x, double d2y) {
        PointF qn = new PointF();
        curve.evaluatePoint(u, qn);
        double oneMinusU = 1.0d - u;
        double a = oneMinusU * oneMinusU;
        double b = 2.0d * u * oneMinusU;
        double c = u * u;
        // q1 is the curve's derivative at u and u*d2 + (1-u)*d1 is its second derivative.
        double q1x = (c * c3x) + ((b * c2x) + (a * c1x));
        double q1y = (c * c3y) + ((b * c2y) + (a * c1y));
        double qx = qn.x - px;
        double qy = qn.y - py;
        // The step solves (Q(u)-P)·Q'(u) = 0, using the derivative Q'·Q' + (Q-P)·Q'' as the
        // denominator.
        double denominator = (qy * ((u * d2y) + (oneMinusU * d1y))) + ((qx * ((u * d2x) + (oneMinusU * d1x))) + ((q1y * q1y) + (q1x * q1x)));
        // A near-zero denominator would give a huge jump, so u is kept.
        if (denominator > 1.0E-8d || denominator < -1.0E-8d) {
            return u - (((qy * q1y) + (qx * q1x)) / denominator);
        }
        return u;
    }

    /**
     * A zero vector stays (0,0) instead of becoming NaN; zero tangents then make the control
     * points coincide with the endpoints.
     */
    public void normalize(PointF v) {
        double magnitude = Math.sqrt((double) ((v.x * v.x) + (v.y * v.y)));
        if (magnitude > 0.0d) {
            v.x = (float) (((double) v.x) * (1.0d / magnitude));
            v.y = (float) (((double) v.y) * (1.0d / magnitude));
            return;
        }
        v.x = 0.0f;
        v.y = 0.0f;
    }

    /**
     * Indexed relative to first. Sums each point's distance from the origin cumulatively, then
     * divides by the final total, so out[0] is 0 and the last entry 1.
     */
    public double[] parameterizePoints(float[] points, int first, int last) {
        double[] out = new double[(last - first) + 1];
        out[0] = 0.0d;
        for (int i = first + 1; i <= last; i++) {
            out[i - first] = out[(i - first) - 1] + Math.sqrt((double) ((points[i * 2] * points[i * 2]) + (points[(i * 2) + 1] * points[(i * 2) + 1])));
        }
        double d = out[last - first];
        for (int i2 = first + 1; i2 <= last; i2++) {
            out[i2 - first] = out[i2 - first] / d;
        }
        return out;
    }

    /**
     * Appends curves to output in order from first to last, each ending where the next starts.
     */
    public void recrFit(ArrayList<Bezier> output, float[] points, int first, int last, PointF tan1, PointF tan2, float maxError, int depth) {
        // Two points, or one, need no fitting: handles of a third of the chord along each tangent.
        // Points (0,0) and (9,12) give a chord of 15 and handles of 5.
        if (last - first < 2) {
            double dx = points[last * 2] - points[first * 2];
            double dy = points[(last * 2) + 1] - points[(first * 2) + 1];
            double dist = ((float) Math.sqrt((dy * dy) + (dx * dx))) / 3.0f;
            output.add(new Bezier((float) points[first * 2], (float) points[(first * 2) + 1], (float) (((double) points[first * 2]) + (((double) tan1.x) * dist)), (float) (((double) points[(first * 2) + 1]) + (((double) tan1.y) * dist)), (float) (((double) points[last * 2]) + (((double) tan2.x) * dist)), (float) (((double) points[(last * 2) + 1]) + (((double) tan2.y) * dist)), (float) points[last * 2], (float) points[(last * 2) + 1]));
            return;
        }
        double[] parameters = parameterizePoints(points, first, last);
        Bezier curve = null;
        int[] splitPoint = new int[1];
        int it = 0;
        // Up to 10 fit attempts, each preceded by reparameterization after a miss.
        while (it < 10) {
            curve = generateBezier(points, first, last, parameters, tan1, tan2);
            float error = calcMaxError(points, first, last, curve, parameters, splitPoint);
            if (error <= maxError) {
                output.add(curve);
                return;
            } else if (((double) error) > 10.0d * ((double) maxError)) {
                break;
            } else {
                improveParameters(points, first, last, parameters, curve);
                it++;
            }
        }
        // split at the point of maximum error and fit both halves
        PointF middle = middleTangent(points, splitPoint[0]);
        recrFit(output, points, first, splitPoint[0], tan1, middle, maxError, depth + 1);
        // The right half starts with the reversed middle tangent, so both halves share a tangent
        // line at the split point and join without a kink.
        PointF pointF = new PointF((float) (((double) middle.x) * -1.0d), (float) (((double) middle.y) * -1.0d));
        recrFit(output, points, splitPoint[0], last, pointF, tan2, maxError, depth + 1);
    }
}
