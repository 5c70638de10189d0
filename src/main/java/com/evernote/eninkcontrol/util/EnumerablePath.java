/*
 * Builds a vector path that can be both drawn and walked command by command. Each moveTo, lineTo,
 * quadTo, cubicTo and close call extends an android Path, appends a one-letter code to _types and
 * its coordinates to _pts, and widens _rectPath. reserve grows both arrays before each append, and
 * _nTypes and _nPts mark how much of them is in use. parsePath rebuilds the path from text using
 * _parsePos as a cursor shared with parseFloat, and toString writes the same text form back.
 */
package com.evernote.eninkcontrol.util;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class EnumerablePath {
    public static final String TAG = "EnumerablePath";

    public static final char CUBICTO = 'C';
    public static final char QUADTO = 'Q';
    public static final char CLOSE = 'z';
    public static final char LINETO = 'L';
    public static final char MOVETO = 'M';

    public static final int PTS_PER_ENTRY = 6;

    /**
     * One code per command, in order; only the first _nTypes entries are meaningful.
     */
    public char[] _types;
    /**
     * Flat x,y list read in step with _types: MOVETO and LINETO take 2 floats, QUADTO 4, CUBICTO
     * 6, CLOSE none.
     */
    public float[] _pts;
    public Path _path = new Path();

    public int _typesExpandBy;
    public int _ptsExpandBy;
    public int _nTypes;
    public int _nPts;

    public int _parsePos = 0;

    public RectF _rectPath = new RectF();
    /**
     * Set once a curve is added, because its control points widen _rectPath past the drawn curve,
     * so the box is only an outer bound.
     */
    public boolean _bRoughRect = false;

    public static final float FLT_EPSILON = 0.001f;

    public EnumerablePath(int typesExpandBy, int ptsExpandBy) {
        _ptsExpandBy = ptsExpandBy;
        _typesExpandBy = typesExpandBy;

        // ptsExpandBy counts points, so the float array holds twice as many values.
        _pts = new float[_ptsExpandBy * 2];
        _types = new char[_typesExpandBy];
    }

    /**
     * Solves a*x^2 + b*x + c = 0 into poly and returns how many roots it wrote, treating values
     * within FLT_EPSILON of zero as zero. For c=-4, b=0, a=1: k=0.5, D=16, sD=4, giving 2 and -2.
     * With a near zero it uses the linear root -c/b, and it returns 0 when D is negative or both a
     * and b vanish.
     */
    public int GetQuadraticRoots(float c, float b, float a, float[] poly) {
        int res = 0;
        if (a < -FLT_EPSILON || a > FLT_EPSILON) {
            float k = 0.5f / a;
            float D = b * b - 4 * a * c;

            if (D >= 0) {
                float sD = (float) Math.sqrt(D);
                if (sD < -FLT_EPSILON || sD > FLT_EPSILON) {
                    res = 2;
                    poly[0] = k * (-b + sD);
                    poly[1] = k * (-b - sD);
                } else {
                    res = 1;
                    poly[0] = -b * k;
                }
            }
        } else if (b < -FLT_EPSILON || b > FLT_EPSILON) {
            res = 1;
            poly[0] = -c / b;
        }
        return res;
    }

    // Bezier control point ratios used to approximate an ellipse quadrant
    public static final double AV = 0.7761423749153966;
    public static final double BV = 0.22385762508460333;

    /**
     * Draws four cubic quarter arcs from the middle of the right edge through the bottom, left and
     * top midpoints and back. AV and BV sum to 1, so the control points sit symmetrically about
     * the center lines.
     */
    public void addEllipse(float l, float t, float w, float h) {
        float right = l + w;
        float bottom = t + h;
        moveTo(right, (float) (t + h * 0.5));
        cubicTo(right, (float) (t + h * AV), (float) (l + w * AV), bottom, l + w / 2, bottom);
        cubicTo((float) (l + w * BV), bottom, l, (float) (t + h * AV), l, t + h / 2);
        cubicTo(l, (float) (t + h * BV), (float) (l + w * BV), t, l + w / 2, t);
        cubicTo((float) (l + w * AV), t, right, (float) (t + h * BV), right, t + h / 2);
        close();
    }

    public void addPath(EnumerablePath ep, Matrix m) {
        _path.addPath(ep._path, m);
        // Grows both arrays up front so the raw copies below cannot overrun them.
        reserve(ep._nTypes, ep._nPts);

        for (int i = 0; i < ep._nTypes; i++)
            _types[_nTypes++] = ep._types[i];

        // The destination is given as a float index, so it is _nPts. _nPts may only grow after
        // this call.
        m.mapPoints(_pts, _nPts, ep._pts, 0, ep._nPts / 2);

        // Maps a copy so ep's own bounds stay unchanged; the mapped box is axis-aligned, so under
        // rotation it can exceed the true bounds.
        RectF r = new RectF(ep._rectPath);
        m.mapRect(r);
        _rectPath.union(r);

        _nPts += ep._nPts;
    }

    public void addRectangle(RectF r) {
        moveTo(r.left, r.top);
        lineTo(r.right, r.top);
        lineTo(r.right, r.bottom);
        lineTo(r.left, r.bottom);
        close();
    }

    public void close() {
        reserve(0);
        _types[_nTypes++] = CLOSE;
        _path.close();
    }

    /**
     * Trims each array to its used length, but only when it has more spare slots than the given
     * margin. A 30-slot _types with 10 used and typesDiff 5 shrinks to 10; the next append then
     * grows it again through reserve.
     */
    public void compact(int typesDiff, int ptsDiff) {
        if (_nTypes < _types.length - typesDiff) {
            char[] typesNew = new char[_nTypes];
            for (int i = 0; i < _nTypes; i++)
                typesNew[i] = _types[i];
            _types = typesNew;
        }

        if (_nPts < _pts.length - ptsDiff) {
            float[] ptsNew = new float[_nPts];
            for (int i = 0; i < _nPts; i++)
                ptsNew[i] = _pts[i];
            _pts = ptsNew;
        }
    }

    public void cubicTo(float v1, float v2, float v3, float v4, float v5, float v6) {
        reserve(6);
        _types[_nTypes++] = CUBICTO;
        _pts[_nPts++] = v1;
        _pts[_nPts++] = v2;
        _pts[_nPts++] = v3;
        _pts[_nPts++] = v4;
        _pts[_nPts++] = v5;
        _pts[_nPts++] = v6;
        _path.cubicTo(v1, v2, v3, v4, v5, v6);
        _rectPath.union(v1, v2);
        _rectPath.union(v3, v4);
        _rectPath.union(v5, v6);
        _bRoughRect = true;
    }

    public boolean isEmpty() {
        return _path.isEmpty();
    }

    public void lineTo(float v1, float v2) {
        reserve(2);
        _types[_nTypes++] = LINETO;
        _pts[_nPts++] = v1;
        _pts[_nPts++] = v2;
        _path.lineTo(v1, v2);
        _rectPath.union(v1, v2);
    }

    public void moveTo(float v1, float v2) {
        reserve(2);
        _types[_nTypes++] = MOVETO;
        _pts[_nPts++] = v1;
        _pts[_nPts++] = v2;
        _path.moveTo(v1, v2);
        // The first point after reset replaces the empty rectangle instead of being unioned with
        // it, so that box's origin is not pulled into the bounds.
        if (_nPts == 2) {
            _rectPath.set(v1, v2, v1, v2);
        } else {
            _rectPath.union(v1, v2);
        }
    }

    /**
     * Reads one number at _parsePos and leaves the cursor just after it, first skipping any
     * character that is not a digit, '-' or '.'. The integer part builds in an int, the fraction
     * adds digits over a power of ten, the sign applies to both, and an optional exponent scales
     * the result. For "-12.5e2": -12, then -12.5, then -1250.
     */
    public float parseFloat(String path) {
        int len = path.length();

        while (_parsePos < len && (path.charAt(_parsePos) < '0' || path.charAt(_parsePos) > '9') &&
                path.charAt(_parsePos) != '-' && path.charAt(_parsePos) != '.')
            _parsePos++;

        int res = 0;
        float dres = 0;
        boolean signed = false;
        if (path.charAt(_parsePos) == '-') {
            signed = true;
            _parsePos++;
        }
        while (_parsePos < len && path.charAt(_parsePos) <= '9' && path.charAt(_parsePos) >= '0') {
            res = res * 10 + (path.charAt(_parsePos) - '0');
            _parsePos++;
        }
        if (signed)
            dres = -1.0f * res;
        else
            dres = res;


        if (_parsePos < len && path.charAt(_parsePos) == '.') {
            _parsePos++;
            res = 0;
            long div = 1;
            while (_parsePos < len && path.charAt(_parsePos) <= '9' && path.charAt(_parsePos) >= '0') {
                res = res * 10 + (path.charAt(_parsePos) - '0');
                div *= 10;
                _parsePos++;
            }
            if (signed)
                dres -= ((float) res) / div;
            else
                dres += ((float) res) / div;
        }

        if (_parsePos < len  && (path.charAt(_parsePos) == 'e' || path.charAt(_parsePos) == 'E')) {
            _parsePos++;
            signed = false;
            if (path.charAt(_parsePos) == '-')
                signed = true;
            if (signed || path.charAt(_parsePos) == '+')
                _parsePos++;

            res = 0;
            while (_parsePos < len && path.charAt(_parsePos) <= '9' && path.charAt(_parsePos) >= '0') {
                res = res * 10 + (path.charAt(_parsePos) - '0');
                _parsePos++;
            }
            if (signed)
                dres /= (float) Math.pow(10.0, res);
            else
                dres *= (float) Math.pow(10.0, res);
        }

        return dres;
    }

    /**
     * Reads a command letter and then the numbers it needs, until the text ends. Arguments are
     * evaluated left to right, so each parseFloat call takes the next coordinate in order. Letters
     * the switch does not match have no effect. "M 1 2 L 3.5 -4 z" gives moveTo(1,2),
     * lineTo(3.5,-4) and close().
     */
    public void parsePath(String path) {
        reset();

        _parsePos = 0;
        int len = path.length();

        while (_parsePos < len) {
            while (_parsePos < len && (path.charAt(_parsePos) == ' ' || path.charAt(_parsePos) == ','))
                _parsePos++;

            if (_parsePos >= len)
                return;

            char blockType = path.charAt(_parsePos++);
            switch (blockType) {
                case MOVETO:
                    moveTo(parseFloat(path), parseFloat(path));
                    break;
                case LINETO:
                    lineTo(parseFloat(path), parseFloat(path));
                    break;
                case CUBICTO:
                    cubicTo(parseFloat(path), parseFloat(path), parseFloat(path), parseFloat(path),
                            parseFloat(path), parseFloat(path));
                    break;
                case QUADTO:
                    quadTo(parseFloat(path), parseFloat(path), parseFloat(path), parseFloat(path));
                    break;
                case CLOSE:
                    close();
                    break;
            }
        }
    }

    public void quadTo(float v1, float v2, float v3, float v4) {
        reserve(4);
        _types[_nTypes++] = QUADTO;
        _pts[_nPts++] = v1;
        _pts[_nPts++] = v2;
        _pts[_nPts++] = v3;
        _pts[_nPts++] = v4;
        _path.quadTo(v1, v2, v3, v4);
        _rectPath.union(v1, v2);
        _rectPath.union(v3, v4);
        _bRoughRect = true;
    }

    public void reserve(int cPts) {
        reserve(1, cPts);
    }

    public void reset() {
        _nPts = 0;
        _nTypes = 0;
        _path.reset();
        _parsePos = 0;

        _rectPath.setEmpty();
        _bRoughRect = false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(_nTypes + 9 * _nPts);
        int cPts;
        int nPts = 0;

        // Consumes the matching count of floats for each code, producing text such as "M 1.0 2.0 L
        // 3.0 4.0 z " that parsePath can read. An unknown code makes the whole result null.
        for (int i = 0; i < _nTypes; i++) {
            switch (_types[i]) {
                case CLOSE: cPts = 0; break;
                case LINETO:
                case MOVETO: cPts = 2; break;
                case QUADTO: cPts = 4; break;
                case CUBICTO: cPts = 6; break;
                default:
                    return null;
            }
            sb.append(_types[i]);
            for (int j = 0; j < cPts; j++)
                sb.append(' ').append(_pts[nPts++]);
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Applies m to the drawable path, the bounds and the stored points alike, so the arrays keep
     * matching what is drawn. The new array keeps the old capacity, and only the first _nPts
     * values are mapped.
     */
    public void transform(Matrix m) {
        _path.transform(m);
        m.mapRect(_rectPath);
        float[] ptsNew = new float[_pts.length];
        m.mapPoints(ptsNew, 0, _pts, 0, _nPts / 2);
        _pts = ptsNew;
    }

    /**
     * Grows an array when the request would fill or overflow it. The new length is the needed
     * count plus the step: with 9 of 10 type slots used and one requested, a step of 10 gives 20.
     * The point step is doubled because it counts x,y pairs.
     */
    public void reserve(int cTypes, int cPts) {
        if (_nTypes + cTypes >= _types.length) {
            char[] typesNew = new char[_nTypes + cTypes + _typesExpandBy];
            for (int i = 0; i < _nTypes; i++)
                typesNew[i] = _types[i];
            _types = typesNew;
        }

        if (_nPts + cPts >= _pts.length) {
            float[] ptsNew = new float[_nPts + cPts + 2 * _ptsExpandBy];
            for (int i = 0; i < _nPts; i++)
                ptsNew[i] = _pts[i];
            _pts = ptsNew;
        }
    }
}
