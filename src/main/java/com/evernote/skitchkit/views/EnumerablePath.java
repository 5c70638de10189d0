package com.evernote.skitchkit.views;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * A path with points that is enumerable. Essentially the path is like the Android Path class, but
 * points never have to be flattened to make them accessible. This does, I believe, cause the points
 * to be translated and transformed with the Path.
 */
public class EnumerablePath {
    /**
     * The Android Path and the arrays are kept in step. Each add call records one type char and
     * its coordinates in _types and _pts, and draws the same segment on _path.
     */
    public Path _path;

    /**
     * _pts holds x,y floats back to back, and _nPts counts floats, not points. The arrays may be
     * longer than used; only the first _nTypes and _nPts entries are valid. Each type consumes a
     * fixed run of floats: MOVETO and LINETO 2, CUBICTO 6, CLOSE none.
     */
    public float _pts[];
    public char _types[];
    public int _typesExpandBy;
    public int _ptsExpandBy;
    public int _nPts;
    public int _nTypes;

    public int _parsePos;
    public RectF _rectPath;
    public boolean _bRoughRect;

    /**
     * AV and BV place the ellipse control points. For a width w the radius is w/2 and the usual
     * quarter-circle handle is 0.5523 of the radius, about 0.276w. So the handle sits at 0.5w +
     * 0.276w = 0.776w from the left, and BV gives the mirror at 0.224w.
     */
    public static final double AV = 0.7761423749153966;  // 0.5 + 2*(sqrt2 - 1)/3
    public static final double BV = 0.22385762508460333;  // 1 - AV
    public static final int PTS_PER_ENTRY = 6;
    public static final char LINETO = 'L';
    public static final char MOVETO = 'M';
    public static final char QUADTO = 'Q';
    public static final char CUBICTO = 'C';
    public static final char CLOSE = 'Z';
    public static final char CLOSE2 = 'z';
    public static final String TAG = "EnumerablePath";
    /**
     * Coefficients and discriminants within this of zero are treated as zero in GetQuadraticRoots.
     */
    public static final float FLT_EPSILON = .001f;

    /**
     * Creates an EnumerablePath with the given expansion parameters. At construction time the
     * arrays will be initialized.
     * @param typesExpandBy the number of element to put in the types array
     * @param ptsExpandBy  the number of elements to put in the points array
     */
    public EnumerablePath(int typesExpandBy, int ptsExpandBy) {
        // Two floats per point, so the default 200 points take 400 floats.
        _pts = new float[ptsExpandBy * 2]; //x and y go in table
        _types = new char[typesExpandBy];
        _path = new Path();
        _typesExpandBy = typesExpandBy;
        _ptsExpandBy = ptsExpandBy;
        _parsePos = 0;
        _rectPath = new RectF();
        _bRoughRect = false;
        _nPts = 0;
        _nTypes = 0;
    }

    /**
     * Does solution of a quadratic equation. The array rootsOut will hold the roots.
     * @param a the constant term of the equation
     * @param b the linear coefficient of the equation
     * @param c  the squared coefficient of the equation.
     * @param rootsOut  this will hold the return value, it should be a size of two.
     * @return the number of answers found.
     */
    public int GetQuadraticRoots(float a, float b, float c, float[] rootsOut) {
        // Checks
        if (c < -FLT_EPSILON || c > FLT_EPSILON) {
            // Solves c·t² + b·t + a = 0. Example: a = -4, b = 0, c = 1 gives d = 16 and roots 2
            // and -2. A negative discriminant gives 0 roots, and a near-zero one gives the single
            // root -b/2c. With c near zero the equation is taken as linear, -a/b; with b also near
            // zero there are no roots. rootsOut needs two slots only when 2 is returned.
            float d = b * b - 4 * c * a;
            float inv2c = 0.5f / c;
            if (d >= 0) {
                d = (float) Math.sqrt(d);
                if (d < -FLT_EPSILON || d > FLT_EPSILON) {
                    rootsOut[0] = (-b + d) * inv2c;
                    rootsOut[1] = (-b - d) * inv2c;
                    return 2;
                } else {
                    rootsOut[0] = -b * inv2c;
                    return 1;
                }
            }
        } else if (b < -FLT_EPSILON || b > FLT_EPSILON) {
            rootsOut[0] = -a / b;
            return 1;
        }
        return 0;
    }

    /**
     * Add an ellipse to the path.
     * @param cx left x
     * @param cy top y
     * @param endX width
     * @param endY height
     */
    public void addEllipse(float cx, float cy, float endX, float endY) {
        // cx, cy is the top-left and endX, endY the size. The outline starts at the middle of the
        // right edge and runs four cubic quarter-arcs through bottom, left and top back to the
        // start, then closes.
        moveTo(cx + endX, cy + 0.5f * endY);
        cubicTo(cx + endX, (float) (cy + AV * endY), (float) (cx + AV * endX), cy + endY,
                cx + 0.5f * endX, cy + endY);
        cubicTo((float) (cx + BV * endX), cy + endY, cx, (float) (cy + AV * endY), cx, cy + 0.5f * endY);
        cubicTo(cx, (float) (cy + BV * endY), (float) (cx + BV * endX), cy, cx + 0.5f * endX, cy);
        cubicTo((float) (cx + AV * endX), cy, cx + endX, (float) (cy + BV * endY),
                cx + endX, cy + 0.5f * endY);
        close();
    }

    /**
     * Adds another EnumerablePath to this EnumerablePath applying the transformation matrix before
     * adding the incoming EnumerablePath to this EnumerablePath.
     * @param other the incoming EnumerablePath
     * @param mtx the matrix to apply.
     */
    public void addPath(EnumerablePath other, Matrix mtx) {
        _path.addPath(other._path, mtx);
        // Make room and copy the types
        reserve(other._nTypes, other._nPts);
        // reserve runs first so both arrays have room for all of other's entries before copying.
        for (int i = 0; i < other._nTypes; i++) {
            _types[_nTypes++] = other._types[i];
        }

        // Map the point
        mtx.mapPoints(_pts, _nPts, other._pts, 0, other._nPts / 2);
        RectF rc = new RectF(other._rectPath);
        // mapRect gives the axis-aligned box of the mapped rectangle, so under rotation the bounds
        // grow looser than the points.
        mtx.mapRect(rc);
        _rectPath.union(rc);
        _nPts += other._nPts;
    }

    /**
     * Add a rectangle to the path
     */
    public void addRectangle(RectF rc) {
        moveTo(rc.left, rc.top);
        lineTo(rc.right, rc.top);
        lineTo(rc.right, rc.bottom);
        lineTo(rc.left, rc.bottom);
        close();
    }

    /** Add a rounded rectangle to the path
     */
    public void addRoundedRect(Rect rc, float w) {
        float right = rc.right;
        // Each corner of radius w is a quadTo, stored as a cubic. No close() is added, so the
        // outline ends at its start point without a CLOSE entry.
        moveTo(rc.left + w, rc.top);
        lineTo(rc.right-w, rc.top);
        quadTo(rc.right, rc.top, rc.right, rc.top + w);
        lineTo(rc.right, rc.bottom-w);
        quadTo(rc.right, rc.bottom, rc.right-w, rc.bottom);
        lineTo(rc.left + w,  rc.bottom);
        quadTo(rc.left, rc.bottom, rc.left, rc.bottom - w);
        lineTo(rc.left, rc.top + w);
        quadTo(rc.left, rc.top, rc.left + w, rc.top);

    }

    public void close() {
        // Room for one more type and no points
        reserve(0);
        // CLOSE consumes no coordinates, hence reserve(0): one type slot, no floats.
        _types[_nTypes++] = CLOSE;
        _path.close();
    }

    /**
     * Public access to compact which trims the length of arrays to reduce storage. This is a way to
     * single down the memory requirements on a polyline path after assembling it.
     * @param rtypes  the unused slack allowed in the types array before it is trimmed.
     * @param rpts    the unused slack allowed in the points array before it is trimmed.
     */
    public void compact(int rtypes, int rpts) {
        // A table is trimmed to exactly its used length only when more than the allowed slack is
        // free. Example: _types length 10, _nTypes 6, rtypes 2: since 6 < 8, it becomes length 6.
        // The next add then has to grow it again through reserve.
        if (_nTypes < _types.length - rtypes) {  //Trim type table?
            char[] ktable = new char[_nTypes];
            for (int i = 0; i < _nTypes; i++) {
                ktable[i] = _types[i];
            }
            _types = ktable;
        }
        // Trim point table?
        if (_nPts < _pts.length - rpts) {
            float[] pnts = new float[_nPts];
            for (int i = 0; i < _nPts; i++) {
                pnts[i] = _pts[i];
            }
            _pts = pnts;
        }
    }

    /**
     * Add another spline to the path.
     * @param x1 the first point x;
     * @param y1 the first point y;
     * @param x2 the second point x;
     * @param y2 the second point y;
     * @param x3 the termination point x;
     * @param y3  the termination point y.
     */
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        reserve(PTS_PER_ENTRY);
        _types[_nTypes++] = CUBICTO;
        _pts[_nPts++] = x1;
        _pts[_nPts++] = y1;
        _pts[_nPts++] = x2;
        _pts[_nPts++] = y2;
        _pts[_nPts++] = x3;
        _pts[_nPts++] = y3;
        _path.cubicTo(x1, y1, x2, y2, x3, y3);
        // Control points are unioned into the bounds, so the box can exceed the curve; _bRoughRect
        // records that.
        _rectPath.union(x1, y1);
        _rectPath.union(x2, y2);
        _rectPath.union(x3, y3);
        _bRoughRect = true;
    }

    /**
     * Method used by containing views to paint the path on the screen.
     * @return the path.
     */
    public Path getAndroidPath() {
        return _path;
    }

    /**
     * Returns the bounding rectangle of the EnumerablePath. This is not an exact minimum bounding
     * rectangle, since control points may lie outside the rectangle.
     * @return the bounding rectangle of the EnumerablePath.
     */
    public RectF getBoundingRect() {
        // Returns the internal RectF, not a copy; changing it changes this path's bounds.
        return _rectPath;
    }

    /**
     * Used to determine the "center" of the path for evaluation of dominance when resolving
     * hit testing.
     * @return the center which is really just the center of the bounding rectangle.
     */
    public Point getCenter() {
        // Gets the center point of interest.
        Point pRet = new Point();
        if (_rectPath == null) {
            return null;
        }

        // Coordinates are truncated toward zero: 10.7 gives 10, and -0.5 gives 0.
        pRet.x = (int) _rectPath.centerX();
        pRet.y = (int) _rectPath.centerY();
        return pRet;
    }

    public int getNPts() {
        return _nPts;
    }

    public float[] getPts() {
        return _pts;
    }

    /**
     * Same array as getPts, including unused floats past _nPts.
     */
    public float[] getTrace() {
        return _pts;
    }

    public char[] getTypes() {
        return _types;
    }

    public boolean isEmpty() {
        return _path.isEmpty();
    }

    /**
     * Adds a line from previous point to the current one in the EnumerablePath.
     * @param x0 the x value to add.
     * @param y0 the y value to end at.
     */
    public void lineTo(float x0, float y0) {
        reserve(2); // Is the destination for line
        _types[_nTypes++] = LINETO;
        _pts[_nPts++] = x0;
        _pts[_nPts++] = y0;
        _path.lineTo(x0, y0);
        _rectPath.union(x0, y0);
    }

    /**
     * Starts an EnumerablePath by moving the cursor to a new point out in space. This may or may not
     * cause a line to be drawn between the last point in the EnumerablePath and the current one
     * depending on subsequent instructions.
     * @param x0  the x that we used to start the path.
     * @param y0  The y value that we used to start the path.
     */
    public void moveTo(float x0, float y0) {
        reserve(2); // Is the destination for line
        _types[_nTypes++] = MOVETO;
        _pts[_nPts++] = x0;
        _pts[_nPts++] = y0;
        _path.moveTo(x0, y0);
        // Seeding from the point keeps the (0,0) of an empty RectF out of the bounds.
        if (_nPts == 2) {
            _rectPath.set(x0, y0, x0, y0);
        } else {
            _rectPath.union(x0, y0);
        }
    }

    /**
     * Reads one number starting at _parsePos and leaves _parsePos just past it. Anything that
     * can't start a number is skipped first, command letters and '+' included. So a command with
     * too few numbers takes them from the next one. No digits gives 0. Example: "-1.25" gives
     * whole 1, rec 25 and lrdec 100, so -1 - 0.25 = -1.25.
     */
    public float parseFloat(String desc) {
        int whole = 0;
        int dec = 0;
        long lrdec = 1;
        int rec = 0;
        boolean bNeg = false;

        int lenStr = desc.length();

        // Skip anything that cannot start a number
        while (_parsePos < lenStr && !(desc.charAt(_parsePos) >= '0' && desc.charAt(_parsePos) <= '9')
                && desc.charAt(_parsePos) != '-' && desc.charAt(_parsePos) != '.') {
            _parsePos++;
        }

        if (_parsePos < lenStr && desc.charAt(_parsePos) == '-') {
            bNeg = true;
            _parsePos++;
        }
        while (_parsePos < lenStr && desc.charAt(_parsePos) <= '9' && desc.charAt(_parsePos) >= '0'){
            whole = whole * 10 + (desc.charAt(_parsePos) - '0');
            _parsePos++;
        }
        float lr = bNeg ? -whole : whole;

        if (_parsePos < lenStr && desc.charAt(_parsePos) == '.') {
            _parsePos++;
            while (_parsePos < lenStr && desc.charAt(_parsePos) <= '9' && desc.charAt(_parsePos) >= '0') {
                rec = rec * 10 + (desc.charAt(_parsePos) - '0');
                _parsePos++;
                lrdec *= 10;
            }
            // The fraction is subtracted for negatives because lr is built from whole alone. For
            // "-0.5" whole is 0, so the sign lives only in bNeg.
            if (bNeg) {
                lr -= (float) rec / (float) lrdec;
            } else {
                lr += (float) rec / (float) lrdec;
            }
        }

        // Now exponent expression

        if (_parsePos < lenStr && (desc.charAt(_parsePos) == 'e' || desc.charAt(_parsePos) == 'E')) {
            _parsePos++;
            bNeg = (desc.charAt(_parsePos) == '-');
            int dCurrent;
            dec = 0;

            if (bNeg || desc.charAt(_parsePos) == '+') {
                _parsePos++;
            }
            while (_parsePos < lenStr && desc.charAt(_parsePos) <= '9' && desc.charAt(_parsePos) >= '0') {
                dCurrent = (desc.charAt(_parsePos) - '0');
                dec = dec * 10 + dCurrent;
                _parsePos++;
            }
            if (bNeg) {
                lr /= (float) Math.pow((double) 10, (double) dec);
            } else {
                lr *= (float) Math.pow((double) 10, (double) dec);
            }
        }

        return lr;
    }

    /**
     * Will remove the current path and create a new path based upon a definition in the SVG path
     * file format.
     * @param desc  SVG path description to be used.
     */
    public void parsePath(String desc) {
        // Replaces the current path; null leaves it empty.
        reset();
        _parsePos = 0;

        if (desc == null) {
            return;
        }

        int nLen = desc.length();
        while (_parsePos < nLen) {
            // skip leading whitespace and delimiters
            while (_parsePos < nLen && (desc.charAt(_parsePos) == ' ' || desc.charAt(_parsePos) == ',')) {
                _parsePos++;
            }
            if (_parsePos >= nLen) {
                return; // have reached end of "d"
            }

            // Only absolute M, L, Q, C and Z/z are handled, with one coordinate set per letter.
            // Any other character is consumed one at a time and ignored. That includes lowercase
            // relative commands and the digits of numbers that follow no known letter.
            char nextCmd = desc.charAt(_parsePos++);
            switch (nextCmd) {
                case MOVETO: {
                    // Java evaluates arguments left to right, so x is read before y.
                    moveTo(parseFloat(desc), parseFloat(desc));
                }
                break;
                case LINETO: {
                    lineTo(parseFloat(desc), parseFloat(desc));
                }
                break;
                case CLOSE:
                case CLOSE2: {
                    close();
                }
                break;
                case QUADTO: {
                    float x0 = parseFloat(desc);
                    float y0 = parseFloat(desc);
                    float x1 = parseFloat(desc);
                    float y1 = parseFloat(desc);
                    quadTo(x0, y0, x1, y1);
                }
                break;
                case CUBICTO: {
                    float x0 = parseFloat(desc);
                    float y0 = parseFloat(desc);
                    float x1 = parseFloat(desc);
                    float y1 = parseFloat(desc);
                    float x2 = parseFloat(desc);
                    float y2 = parseFloat(desc);
                    cubicTo(x0, y0, x1, y1, x2, y2);
                }
                break;
            }
        }
    }

    public void quadTo(float x0, float y0, float x1, float y1) {
        // The quadratic is stored as a cubic with both control points at (x0, y0). So it takes 6
        // floats and appears as CUBICTO, never QUADTO.
        float xf = x0;
        float yf = y0;
        cubicTo(xf, yf, x0, y0, x1, y1);
    }

    /**
     * Makes room for one more type entry and the given number of point values.
     * @param rCpy number of point values to make room for
     */
    public void reserve(int rCpy) {
        reserve(1, rCpy);
    }

    /**
     * Insures minimum number of elements in table to continue to add points. The minimum will be
     * reserved in the array or the array will be expanded to allow that number in to be entered.
     * @param nPts number of type entries to make room for
     * @param rCpy number of point values to make room for
     */
    public void reserve(int nPts, int rCpy) {
        // Grows when used plus needed reaches the length, so one slot always stays spare. Points
        // example with the defaults: length 400, _nPts 396, and a cubic needs 6. Since 402 >= 400,
        // the new length is 396 + 6 + 400 = 802. Types grow to _nTypes + nPts + _typesExpandBy.
        if (_nTypes + nPts >= _types.length) {
            int rNew = nPts + _typesExpandBy;
            char[] keepTypes = new char[_nTypes + rNew];
            for (int i = 0; i < _nTypes; i++) {
                keepTypes[i] = _types[i];
            }
            _types = keepTypes;
        }
        if (_nPts + rCpy >= _pts.length) {
            int rNew = _nPts + rCpy + _ptsExpandBy * 2;
            float[] keepfPts = new float[rNew];
            for (int i = 0; i < _nPts; i++) {
                keepfPts[i] = _pts[i];
            }
            _pts = keepfPts;
        }
    }

    /**
     * Allows an EnumerablePath to be instantiated from an existing EnumerablePath. This method
     * copies the points and information into the new EnumerablePath.
     * @param other the path to copy
     */
    public EnumerablePath(EnumerablePath other) {
        // Arrays, Path and RectF are all copied, so later edits to either path leave the other
        // alone.
        _pts = Arrays.copyOf(other._pts, other._pts.length);
        _types = Arrays.copyOf(other._types, other._types.length);
        _typesExpandBy = other._typesExpandBy;
        _ptsExpandBy = other._ptsExpandBy;
        _nPts = other._nPts;
        _nTypes = other._nTypes;
        _path = new Path();
        _path.set(other._path);
        _rectPath = new RectF();
        _rectPath.set(other._rectPath);
        _parsePos = other._parsePos;
        _bRoughRect = other._bRoughRect;
    }

    /**
     * Two type slots and 200 points, i.e. 400 floats, per growth step.
     */
    public EnumerablePath() {
        // default values, expansion can be done by points rather than reallocating arrays
        this(2, 200);
    }

    /**
     * Method to remove the current path and reset all of the values and arrays used by EnumerablePath.
     */
    public void reset() {
        // Counts drop to zero, but the arrays keep their capacity.
        _nPts = 0;
        _nTypes = 0;
        _path.reset();
        _parsePos = 0;
        _rectPath.setEmpty();
        _bRoughRect = false;
    }

    public String toString() {
        // Output is each type letter followed by its floats and a space, e.g. "M 0.0 0.0 L 10.0
        // 0.0 Z ". Any type outside the cases, CLOSE2 included, makes the whole result null.
        StringBuilder sb = new StringBuilder(_nTypes + _nPts * 9);
        int nPtsUsed = 0;
        for (int i = 0; i < _nTypes; i++) {
            int nPts;
            switch (_types[i]) {
                case MOVETO:
                case LINETO: {
                    nPts = 2;
                }
                break;
                case QUADTO: {
                    nPts = 4;
                }
                break;
                case CUBICTO: {
                    nPts = 6;
                }
                break;
                case CLOSE: {
                    nPts = 0;
                }
                break;
                default:
                    return null;
            }
            sb.append(_types[i]);
            for (int k = 0; k < nPts; k++) {
                sb.append(' ');
                sb.append(_pts[nPtsUsed++]);
            }
            sb.append(' ');
        }
        return sb.toString();
    }

    public void transform(Matrix mtx) {
        _path.transform(mtx);
        mtx.mapRect(_rectPath);
        // Points are mapped into a fresh array of the same length. Only the first _nPts floats are
        // mapped and the rest are left zero. The bounds go through mapRect, so rotation loosens
        // them as in addPath.
        float[] ptsOut = new float[_pts.length];
        mtx.mapPoints(ptsOut, 0, _pts, 0, _nPts / 2);
        _pts = ptsOut;
    }

}
