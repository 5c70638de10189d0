/*
 * Holds one recognised shape as a flat array of x,y pairs plus per-shape info, and reshapes it in
 * place. redoShapeAnswer or getForm fill _points, and redoShapeAnswer also picks a shape id and
 * name from the point count and layout. setFormInfo computes ellipse info; adjustForm, adjustPoly
 * and symmetrize then move the points toward regular, axis-aligned or mirror-symmetric forms.
 * prepareAnswer rescales coordinates in place, so each call shifts them again. adjustCirc reads
 * _pInfo as laid out by setCircInfo or redoShapeAnswer: centre, two radii, then a direction scaled
 * by 1024.
 */
package com.evernote.eninkcontrol.reco;

import java.util.ArrayList;

public class Answer implements RiteConstants {
    public int _nStrokes;
    /**
     * Fixed at 32 slots; createCopy copies the first _nStrokes entries into a new 32-slot array,
     * so _nStrokes must not exceed 32.
     */
    public int _strokeIDs[] = new int[32];
    public int _shapeID;
    public int _penalty;
    public String _shapeName;
    public int _nPoints;
    /**
     * Point i sits at [2i] and [2i+1]. For closed outlines the last point repeats the first, and
     * most adjust methods rewrite that last pair after moving point 0.
     */
    public int _points[/* _nPoints * 2 */];
    /**
     * Filled by getForm from each vertex's _pntX/_pntY, even when _points took the _app
     * coordinates.
     */
    public int _vertexes[/* _nPoints*2 */];
    /**
     * Per-point index into the source stroke; invert mirrors these against the stroke's point
     * count.
     */
    public int _vertexIds[];
    /**
     * Larger side of the bounding box from getForm; symmetrize divides its score by this and gives
     * up when it is 0.
     */
    public long _shapeScale;
    /**
     * Set to 1–3 by adjustCirc and to 4 or 5 by adjustQuad, depending on how far the
     * regularisation went.
     */
    public int _subType;
    /**
     * Circle: centre x, centre y, radius (_nInfo 3). Ellipse: centre x, centre y, two radii, then
     * a direction whose components are scaled so the unit length is 1024 (_nInfo 6).
     */
    public int _pInfo[];
    public int _nInfo;
    public boolean _bNewAnswer;
    public boolean _bChanged;
    public boolean _bClosed;
    /**
     * Selects the vertex formula in setUnilateralTrig and the sign of the rotation in adjustTrig.
     */
    public boolean _bClockWise;

    /**
     * Rebuilds the ellipse outline from the template points in sd._stroke, using _pInfo for
     * centre, radii and direction. If the two radii are close, it becomes a circle. Otherwise, if
     * the direction is near an axis, it becomes an axis-aligned ellipse. When b_do_it is false,
     * nothing changes.
     */
    public void adjustCirc(ShapeData sd, boolean b_do_it) {
        int xc = _pInfo[0], yc = _pInfo[1];
        long ax = _pInfo[2], ay = _pInfo[3], ux = _pInfo[4], uy = _pInfo[5];
        long K = ax + ay;
        // s measures how unequal the radii are: R2.DIV32 of their difference against their sum.
        // When the sum is 0, the raw difference is used, which is then 0 as well.
        long s = K == 0 ? Math.abs(ax - ay) : R2.DIV32(Math.abs(ax - ay), K);

        // Circle branch. It only runs when adjusting is requested; otherwise control falls through
        // to the early return below.
        if (s < 150 && b_do_it) 
        {

            // Halving the radius sum gives their mean, which becomes the single radius. For radii
            // 100 and 110, K is 210 and then 105.
            K >>= 1;
            int nn = (_nPoints - 1) * 2, i, pp[] = sd._stroke._points;
            // Each template coordinate is scaled by K and shifted right by 9, then offset by the
            // centre. The template must hold at least _nPoints-1 points.
            for (i = 0; i < nn; i += 2) {
                _points[i] = (int) ((K * pp[i] >> 9) + xc);
                _points[i + 1] = (int) ((K * pp[i + 1] >> 9) + yc);
            }
            // After the loop, i equals (_nPoints-1)*2, so the last pair closes the outline onto
            // the first point.
            _points[i] = _points[0];
            _points[i + 1] = _points[1];
            _subType = 1;
            // Collapses the info to circle form (centre plus one radius), matching what
            // prepareAnswer expects for _nInfo 3.
            if (_pInfo != null) {
                _pInfo[2] = (int) K;
                _nInfo = 3;
            }
            return;
        }

        // Still needed for an ellipse that failed the circle test: only the circle branch checks
        // b_do_it before doing work.
        if (!b_do_it)
            return;

        boolean b_circ = false;
        // A direction x component under 200 (of 1024) is snapped to straight up (0,1024), and
        // subType 2 is set.
        if (Math.abs(ux) < 200) 
        {
            b_circ = true;
            _subType = 2;
            ux = 0;
            uy = 1024;
        }
        // Checked after the first test, so if both components are small, subType 3 wins. This case
        // also swaps the radii so the long radius follows the x axis.
        if (Math.abs(uy) < 200) 
        {
            b_circ = true;
            _subType = 3;
            uy = 0;
            ux = 1024;
            long t;
            t = ax;
            ax = ay;
            ay = t;
        }
        if (b_circ == false)
            return;

        // Axis-aligned rebuild: x is scaled by ay and y by ax, each shifted right by 9 and offset
        // by the centre. The last point is then set equal to the first.
        int pp[] = sd._stroke._points, nn = (_nPoints - 1) * 2, i;
        for (i = 0; i < nn; i += 2) 
        {
            _points[i] = (int) ((ay * pp[i] >> 9) + xc);
            _points[i + 1] = (int) ((ax * pp[i + 1] >> 9) + yc);
        }
        _points[i] = _points[0];
        _points[i + 1] = _points[1];

        // Only the snapped direction is written back. The radii in _pInfo[2] and [3] keep their
        // order even when they were swapped locally.
        _pInfo[4] = (int) ux;
        _pInfo[5] = (int) uy;
    }

    /**
     * Dispatches on the id carried by sd, not on this answer's _shapeID. Ids other than 1, 2 and 3
     * leave the points unchanged.
     */
    public void adjustForm(ShapeData sd, boolean b_adjust) {
        switch (sd._shapeID) {
            case 1:
                adjustTrig(b_adjust);
                break;
            case 2:
                adjustQuad(b_adjust);
                break;
            case 3:
                adjustCirc(sd, b_adjust);
                break;
        }
    }

    /**
     * Straightens a polyline edge by edge. A nearly horizontal edge gets both end y values set to
     * their mean, and a nearly vertical edge gets both x values set to their mean. Afterwards, a
     * closed outline's first point is made to agree with its closing duplicate.
     */
    public void adjustPoly() {
        boolean b, b_a, b_b;
        int x0, y0, xx, yy, x1, y1, x_c, y_c;
        double s0, ux, uy;
        b_a = b_b = b = false;
        for (int i = 0; i < (_nPoints - 1) * 2; i += 2) 
        {
            x0 = _points[i];
            y0 = _points[i + 1];
            xx = _points[i + 2];
            yy = _points[i + 3];
            x1 = (x0 + xx) / 2;
            y1 = (y0 + yy) / 2;
            x_c = x0 - xx;
            y_c = y0 - yy;
            // Adding 0.5 keeps the divisor positive. For an edge from (0,0) to (100,10), s0 is
            // about 100.5, so uy is about -0.0995. That is under 0.18, so both y values become 5.
            s0 = Math.sqrt(y_c * y_c + x_c * x_c) + 0.5;
            if (s0 == 0)
                return;
            ux = x_c / s0;
            uy = y_c / s0;
            // b_b stops two consecutive edges from both being flattened horizontally. An edge
            // right after a flattened one is skipped and resets b_b, so the next edge may be
            // flattened again.
            if (Math.abs(uy) < 0.18 && b_b == false) 
            {
                _points[i + 3] = y1;
                _points[i + 1] = y1;
                b_b = true;
                if (i == 0)
                    b = true;
            } 
            else
                b_b = false;
            // The vertical test has no such guard, and it uses the midpoint x computed before any
            // y change.
            if (Math.abs(ux) < 0.18) 
            {
                _points[i + 2] = x1;
                _points[i] = x1;
                if (i == 0)
                    b_a = true;
            }
        }
        // The last point duplicates the first, so whichever coordinate the first edge snapped is
        // copied from the last point into points 0 and 1. With no snap on the first edge, point 0
        // simply takes the last point's position.
        if (_bClosed && _nPoints > 2) 
        {
            int i = (_nPoints - 1) * 2;
            if (b) 
            {
                _points[1] = _points[3] = _points[i + 1];
            } 
            else if (b_a) 
            {
                _points[0] = _points[2] = _points[i];
            } 
            else 
            {
                _points[0] = _points[i];
                _points[1] = _points[i + 1];
            }
        }
    }

    /**
     * Regularises a four-corner outline (five points, the fifth repeating the first). First it
     * makes the diagonals bisect each other, which gives a parallelogram (subType 4). If the sides
     * are close, it evens adjacent sides (subType 5). Finally, a slight tilt is rotated away and
     * near-axis sides are snapped.
     */
    public void adjustQuad(boolean b_do_it) {
        long s0, s1, K, dA, dB, d;
        int x0, y0, x01, y01, x4, y4;
        int[] pp;

        s0 = R2.getDistL(_points, 0, 1);
        s1 = R2.getDistL(_points, 1, 2);
        x0 = _points[0];
        y0 = _points[1];
        x4 = _points[4];
        y4 = _points[5];
        // Midpoint of corners 0 and 2. Both diagonals are later rebuilt around this one centre,
        // which is what makes them bisect each other.
        x01 = (x0 + x4) >> 1;
        y01 = (y0 + y4) >> 1;
        s0 = R2.getDistL(_points, 0, 2);
        s1 = R2.getDistL(_points, 1, 3);
        // s0 and s1 come from R2.getDistL on index pairs 0,2 and 1,3, the two diagonals; K is
        // their mean. Any zero leaves the shape unchanged, since later steps divide by these.
        K = (s0 + s1) >> 1;
        if (K == 0 || s0 == 0 || s1 == 0)
            return;
        dA = (s0 - s1);
        // Nothing is changed when the diagonals differ by 200 or more on the R2.DIV32 scale
        // against their mean.
        if (Math.abs(R2.DIV32(dA, K)) < 200) 
        {
            dA >>= 2;
            // A factor around 512 means half of the diagonal vector (shift 10). A quarter of the
            // length difference is taken from the longer diagonal and given to the shorter, moving
            // both toward a common length.
            K = 512 - R2.DIV32(dA, s0);
            long xc, yc;
            xc = (((_points[4] - _points[0]) * K) >> 10);
            yc = (((_points[5] - _points[1]) * K) >> 10);

            // Corners 0 and 2 are rebuilt symmetrically about the shared centre.
            _points[0] = (int) (x01 - xc);
            _points[1] = (int) (y01 - yc);
            _points[4] = (int) (x01 + xc);
            _points[5] = (int) (y01 + yc);

            // The second diagonal gets the opposite correction, with a plus sign, and is also
            // centred on x01,y01. The fifth point then recloses the outline.
            K = 512 + R2.DIV32(dA, s1);
            pp = _points;
            xc = (((pp[6] - pp[2]) * K) >> 10);
            yc = (((pp[7] - pp[3]) * K) >> 10);
            pp[2] = (int) (x01 - xc);
            pp[3] = (int) (y01 - yc);
            pp[6] = (int) (x01 + xc);
            pp[7] = (int) (y01 + yc);
            pp[8] = pp[0];
            pp[9] = pp[1];
            // dA and dB are the values for the sides 0–1 and 1–2 of the new parallelogram.
            dA = R2.getDistL(pp, 0, 1);
            dB = R2.getDistL(_points, 1, 2);
            _subType = 4;
            x0 = _points[0];
            x4 = _points[4];
            y0 = _points[1];
            y4 = _points[5];
            long x1, x2, y1, y2;
            // Side vectors are captured here, before the optional side equalisation, and later
            // choose the rotation angle.
            x1 = (_points[2] - _points[0]);
            y1 = (_points[3] - _points[1]);
            x2 = (_points[4] - _points[2]);
            y2 = (_points[5] - _points[3]);
            K = (dA + dB) >> 1;
            if (K == 0 || dA == 0 || dB == 0)
                return;

            d = (dA - dB);
            // Sides are evened only when their relative difference is under 320. Opposite sides
            // get the same factor, so the parallelogram property survives.
            if (R2.DIV32(Math.abs(d), K) < 320) 
            {
                d >>= 2;
                // Each side is scaled about its own midpoint by this factor: sides 0–1 and 2–3
                // with the shrink form, sides 1–2 and 3–0 with the grow form below.
                K = 512 - R2.DIV32(d, dA);

                pp = _points;
                x01 = (pp[2] + pp[0]);
                y01 = (pp[3] + pp[1]);
                xc = pp[2] - pp[0];
                yc = pp[3] - pp[1];
                x01 = x01 >> 1;
                y01 = y01 >> 1;
                xc = (xc * K) >> 10;
                yc = (yc * K) >> 10;

                pp[0] = (int) (x01 - xc);
                pp[1] = (int) (y01 - yc);
                pp[2] = (int) (x01 + xc);
                pp[3] = (int) (y01 + yc);

                x01 = (pp[4] + pp[6]);
                y01 = (pp[5] + pp[7]);
                xc = pp[6] - pp[4];
                yc = pp[7] - pp[5];
                x01 = x01 >> 1;
                y01 = y01 >> 1;
                xc = (xc * K) >> 10;
                yc = (yc * K) >> 10;

                pp[4] = (int) (x01 - xc);
                pp[5] = (int) (y01 - yc);
                pp[6] = (int) (x01 + xc);
                pp[7] = (int) (y01 + yc);

                // The second factor uses dB so that sides 1–2 and 3–0 move toward the common
                // length from the other direction.
                K = 512 + R2.DIV32(d, dB);
                pp = _points;
                x01 = (pp[2] + pp[4]);
                y01 = (pp[3] + pp[5]);
                xc = pp[4] - pp[2];
                yc = pp[5] - pp[3];
                x01 = x01 >> 1;
                y01 = y01 >> 1;
                xc = (xc * K) >> 10;
                yc = (yc * K) >> 10;

                pp[2] = (int) (x01 - xc);
                pp[3] = (int) (y01 - yc);
                pp[4] = (int) (x01 + xc);
                pp[5] = (int) (y01 + yc);

                x01 = (pp[0] + pp[6]);
                y01 = (pp[1] + pp[7]);
                xc = pp[0] - pp[6];
                yc = pp[1] - pp[7];
                x01 = x01 >> 1;
                y01 = y01 >> 1;
                xc = (xc * K) >> 10;
                yc = (yc * K) >> 10;

                pp[6] = (int) (x01 - xc);
                pp[7] = (int) (y01 - yc);
                pp[0] = (int) (x01 + xc);
                pp[1] = (int) (y01 + yc);
                pp[8] = pp[0];
                pp[9] = pp[1];

                _subType = 5;
            }
            // The rotation centre is the midpoint of corners 0 and 2 after all of the above.
            x01 = (_points[0] + _points[4]) >> 1;
            y01 = (_points[1] + _points[5]) >> 1;

            // The side that is closer to horizontal (side 0–1 when |x1|>|y1|) defines the tilt. xc
            // and yc come from R2.DIV32 of its components, shifted left by 10, against its length.
            if (Math.abs(x1) > Math.abs(y1)) 
            {
                xc = R2.DIV32(y1 << 10, dA);
                yc = R2.DIV32(x1 << 10, dA);
            } 
            else 
            {
                xc = R2.DIV32(y2 << 10, dB);
                yc = R2.DIV32(x2 << 10, dB);
            }
            // Flipping both signs keeps yc non-negative, so the tilt is measured the same way
            // whichever direction the side runs.
            if (yc < 0) 
            {
                yc = -yc;
                xc = -xc;
            }
            // Only small tilts, under 200 on this scale, are corrected; larger ones leave the
            // shape as it is.
            if (Math.abs(xc) >= 200)
                return;

            xc = -xc;
            R2.Rotate2(x01, y01, _points, 0, yc, xc);
            R2.Rotate2(x01, y01, _points, 2, yc, xc);
            R2.Rotate2(x01, y01, _points, 4, yc, xc);
            R2.Rotate2(x01, y01, _points, 6, yc, xc);

            // For each side, the smaller coordinate difference is zeroed by copying. For corners
            // (0,0) and (100,3), the second corner's y becomes 0.
            if (Math.abs(_points[2] - _points[0]) < Math.abs(_points[3] - _points[1]))
                _points[2] = _points[0];
            else
                _points[3] = _points[1];
            if (Math.abs(_points[4] - _points[2]) < Math.abs(_points[5] - _points[3]))
                _points[4] = _points[2];
            else
                _points[5] = _points[3];
            if (Math.abs(_points[6] - _points[4]) < Math.abs(_points[7] - _points[5]))
                _points[6] = _points[4];
            else
                _points[7] = _points[5];
            if (Math.abs(_points[0] - _points[6]) < Math.abs(_points[1] - _points[7]))
                _points[0] = _points[6];
            else
                _points[1] = _points[7];
            _points[8] = _points[0];
            _points[9] = _points[1];
            _points[8] = _points[0];
            _points[9] = _points[1];

        }
    }

    /**
     * Regularises a three-corner outline (four points, the last repeating the first). Nearly equal
     * sides are replaced via setUnilateralTrig. A slightly tilted flattest side is then rotated
     * level about the centroid, and y values within 4 of each other are snapped.
     */
    public void adjustTrig(boolean b_do_it) {
        long s0, s1, s2, e0, e1, e2, K, d0, d1, d2, xx, yy, ss;
        int nn = 3, x0, y0;
        if (!b_do_it)
            return;

        s0 = R2.getDistL(_points, 0, 1);
        s1 = R2.getDistL(_points, 1, 2);
        s2 = R2.getDistL(_points, 2, 0);
        if (s0 == 0 || s1 == 0 || s2 == 0)
            return;
        // x0,y0 is the centroid of the three corners, the centre for the later rotation.
        x0 = (_points[0] + _points[2] + _points[4]) / nn;
        y0 = (_points[1] + _points[3] + _points[5]) / nn;
        K = (s0 + s1 + s2) / nn;
        if (K == 0)
            return;
        // Pairwise side differences are compared against the mean side K. ss is their mean square
        // shifted right by 10. Equal sides give 0, which passes the threshold of 80.
        e0 = R2.DIV32(s0 - s1, K);
        e1 = R2.DIV32(s1 - s2, K);
        e2 = R2.DIV32(s0 - s2, K);
        ss = (e0 * e0 + e1 * e1) + e2 * e2;
        ss = (ss / 3) >> 10;

        if (ss < 80) {
            setUnilateralTrig(_points, 0, 2, 4, _bClockWise);
            _points[6] = _points[0];
            _points[7] = _points[1];
        }
        // slope of each side; the flattest one decides the rotation
        d0 = Math.abs(_points[2] - _points[0]);
        // A vertical side (zero x extent) stops here, before any rotation.
        if (d0 == 0)
            return;
        // e0, e1 and e2 are each side's |dy| over |dx| via R2.DIV32; the smallest marks the
        // flattest side.
        e0 = R2.DIV32(Math.abs(_points[3] - _points[1]), d0);
        d1 = Math.abs(_points[4] - _points[2]);
        if (d1 == 0)
            return;
        e1 = R2.DIV32(Math.abs(_points[5] - _points[3]), d1);
        d2 = Math.abs(_points[0] - _points[4]);
        if (d2 == 0)
            return;
        e2 = R2.DIV32(Math.abs(_points[1] - _points[5]), d2);
        // xx and yy default to side 0–1's direction and are replaced by side 1–2's or side 2–0's
        // if that side is flatter.
        yy = R2.DIV32((long) (_points[3] - _points[1]) << 10, s0);
        xx = R2.DIV32((long) Math.abs(_points[2] - _points[0]) << 10, s0);
        // e0 is updated to the running minimum so that the next test compares side 2–0 against the
        // flatter of the first two.
        if (e0 > e1) 
        {
            yy = R2.DIV32((long) (_points[5] - _points[3]) << 10, s1);
            xx = R2.DIV32((long) Math.abs(_points[4] - _points[2]) << 10, s1);
            e0 = e1;
        }
        if (e0 > e2) 
        {
            yy = R2.DIV32((long) (_points[1] - _points[5]) << 10, s2);
            xx = R2.DIV32((long) Math.abs(_points[0] - _points[4]) << 10, s2);
        }
        // Rotation is applied only for small slopes, under 200 on this scale; steeper flattest
        // sides are left tilted.
        if (Math.abs(yy) >= 200)
            return;

        // The sign of yy is flipped for counter-clockwise outlines, so the rotation direction
        // follows winding order.
        if (!_bClockWise)
            yy = -yy;
        R2.Rotate2(x0, y0, _points, 0, xx, yy);
        R2.Rotate2(x0, y0, _points, 2, xx, yy);
        R2.Rotate2(x0, y0, _points, 4, xx, yy);
        // After rotation, rounding leaves small offsets. Corners whose y values differ by less
        // than 4 are made exactly level.
        if (Math.abs(_points[3] - _points[1]) < 4)
            _points[3] = _points[1];
        if (Math.abs(_points[5] - _points[3]) < 4)
            _points[5] = _points[3];
        if (Math.abs(_points[1] - _points[5]) < 4)
            _points[1] = _points[5];
        _points[6] = _points[0];
        _points[7] = _points[1];
    }

    /**
     * Resets the recognition result but keeps the _strokeIDs array and _subType.
     */
    public void clearAnswer() {
        _shapeID = _penalty = 0;
        _shapeName = null;
        _nStrokes = _nPoints = 0;
        _points = null;
        _vertexes = null;
        _vertexIds = null;
        _shapeScale = 0;
        _pInfo = null;
        _nInfo = 0;
        _bNewAnswer = _bChanged = _bClosed = _bClockWise = false;
    }

    /**
     * Builds a new Answer with fresh point, vertex and info arrays. The shape name string is
     * shared, since strings are immutable.
     */
    public Answer createCopy() {
        Answer pA = new Answer();
        pA._shapeID = _shapeID;
        pA._penalty = _penalty;
        pA._shapeName = _shapeName;
        pA._nStrokes = _nStrokes;

        // _points must be non-null here: System.arraycopy throws NullPointerException on a null
        // source.
        System.arraycopy(_strokeIDs, 0, pA._strokeIDs, 0, _nStrokes);

        pA._nPoints = _nPoints;

        pA._points = new int[_nPoints * 2];
        System.arraycopy(_points, 0, pA._points, 0, _nPoints * 2);
        if (_vertexes != null) {
            pA._vertexes = new int[_nPoints * 2];
            System.arraycopy(_vertexes, 0, pA._vertexes, 0, _nPoints * 2);
            pA._vertexIds = new int[_nPoints];
            System.arraycopy(_vertexIds, 0, pA._vertexIds, 0, _nPoints);
        }
        pA._nInfo = _nInfo;
        if (_nInfo > 0) {
            pA._pInfo = new int[_nInfo];
            System.arraycopy(_pInfo, 0, pA._pInfo, 0, _nInfo);
        }
        pA._bNewAnswer = _bNewAnswer;
        pA._bChanged = _bChanged;
        pA._bClosed = _bClosed;
        pA._bClockWise = _bClockWise;
        return pA;
    }

    /**
     * Loads the outline from vertices, taking the applied (_app) or original (_pnt) coordinates,
     * and always keeps the originals in _vertexes. The bounding box is tracked along the way.
     * Always returns true.
     */
    public boolean getForm(ArrayList<Vertex> vtx, boolean bApply) {
        _nPoints = vtx.size();

        _points = new int[_nPoints * 2];
        _vertexes = new int[_nPoints * 2];
        _vertexIds = new int[_nPoints];
        int xm = -9999, ym = -9999, xh = 9999, yh = 9999;
        int iVtx = 0, i = 0;

        for (Vertex pV : vtx) {
            // xm/ym track the maximum and xh/yh the minimum, seeded at -9999 and 9999.
            _points[iVtx] = bApply ? pV._appX : pV._pntX;
            if (xm < _points[iVtx]) 
            {
                // max X
                xm = _points[iVtx];
            }

            if (xh > _points[iVtx]) 
            {
                // min X
                xh = _points[iVtx];
            }

            _vertexes[iVtx] = pV._pntX;

            iVtx++;
            _points[iVtx] = bApply ? pV._appY : pV._pntY;
            if (ym < _points[iVtx]) 
            {
                // max Y
                ym = _points[iVtx];
            }

            if (yh > _points[iVtx]) 
            {
                // min Y
                yh = _points[iVtx];
            }

            _vertexes[iVtx] = pV._pntY;
            iVtx++;

            _vertexIds[i++] = pV._idxInStroke;
        }// for

        // Points spanning x 10..50 and y 20..40 give width 40 and height 20, so _shapeScale is 40.
        xm = xm - xh;
        ym = ym - yh;
        _shapeScale = xm > ym ? xm : ym;

        return true;
    }

    /**
     * n is the source stroke's point count. Each vertex id is mirrored first (with n 10, id 2
     * becomes 7), then all three arrays go through R2.invertBuf with record sizes 2, 2 and 1.
     */
    public void invert(int n) {
        if (_points != null)
            R2.invertBuf(_points, _nPoints, 2);
        if (_vertexes != null)
            R2.invertBuf(_vertexes, _nPoints, 2);
        if (_vertexIds != null) {
            // The loop bound is _nPoints, so _vertexIds must hold at least that many entries.
            for (int i = 0; i < _nPoints; i++)
                _vertexIds[i] = n - 1 - _vertexIds[i];
            R2.invertBuf(_vertexIds, _nPoints, 1);

        }
    }

    /**
     * Rescales by shifting left 10 then right by sh, which comes from R2.log of mxX. With sh 11, a
     * coordinate of 300 becomes 300*1024>>11 = 150. Values must stay below 2^21 in size or the int
     * shift overflows. Always returns true.
     */
    public boolean prepareAnswer(long mxX) {
        // A zero mxX falls back to 1024 before R2.log is taken.
        long exX = mxX == 0 ? 1024 : mxX;
        int sh = (int) R2.log(exX);
        int nn = _nPoints;
        switch (_shapeID) 
        {
            case 3:
                // Ellipses rescale only their info: centre and radius for a circle, centre and
                // both radii for an ellipse. Direction entries 4 and 5 are not lengths and stay as
                // they are.
                switch (_nInfo) 
                {
                    case 3:
                        _pInfo[0] = (_pInfo[0] << 10) >> sh;
                        _pInfo[1] = (_pInfo[1] << 10) >> sh;
                        _pInfo[2] = (_pInfo[2] << 10) >> sh;
                        break;
                    case 6:
                        _pInfo[0] = (_pInfo[0] << 10) >> sh;
                        _pInfo[1] = (_pInfo[1] << 10) >> sh;
                        _pInfo[2] = (_pInfo[2] << 10) >> sh;
                        _pInfo[3] = (_pInfo[3] << 10) >> sh;
                        break;
                }
                break;
            default:
                // Every other shape id rescales all point coordinates.
                for (int i = 0; i < nn * 2; i++)
                    _points[i] = (_points[i] << 10) >> sh;
                break;
        }
        // _shapeScale is rescaled with the same shift so later score ratios stay consistent.
        _shapeScale = (_shapeScale << 10) >> sh;
        return true;
    }

    // shape ids: 1 triangle, 2 parallelogram, 3 ellipse, 4 single arrow,
    // 5 double arrow, 6 polygon, 7 curve, 8 point
    public boolean redoShapeAnswer(Stroke pStk, int nShape) {
        int shp;
        // _points is assigned the stroke's own array, not a copy, so later adjustments change the
        // stroke's points too.
        _nPoints = pStk._nPoints;
        _points = pStk._points;
        // bClosed is R2.coincide on the first point and the last point's offset.
        boolean bClosed = R2.coincide(_points, 0, ((_nPoints - 1) * 2));

        if (nShape > 0) 
        {
            shp = nShape;
        } 
        else 
        {
            // With no forced shape (nShape 0 or less), the point count chooses the shape.
            switch (_nPoints) 
            {
                case 1:
                    shp = 8;
                    break;
                case 4:
                    shp = bClosed ? 1 : 6;
                    break;
                case 5:
                    // For five points, two R2.vectProd2 values under 8 give shape 2. Otherwise, if
                    // point 1 coincides with neither point 3 nor point 4, it is a polygon or
                    // curve; if it does coincide with one of them, it is shape 4.
                    long s1 = R2.vectProd2(_points, 0, 2, 4, 6);
                    long s2 = R2.vectProd2(_points, 2, 4, 6, 8);
                    if (Math.abs(s1) < 8 && Math.abs(s2) < 8)
                    {
                        shp = 2;
                    } 
                    else if (!R2.coincide(_points, 2,  6) && !R2.coincide(_points, 2,  8)) 
                    {
                        shp = pStk.isPoly() ? 6 : 7;
                    } 
                    else 
                    {
                        shp = 4;
                    }
                    break;
                // Eight points form shape 5 when one of four coincidence patterns holds. The same
                // four patterns choose the name in case 5 below.
                case 8:
                    if ((R2.coincide(_points, 2,  6) && R2.coincide(_points, 8, 12))
                            || (R2.coincide(_points, 2,  6) && R2.coincide(_points, 8, 14))
                            || (R2.coincide(_points, 0 , 6) && R2.coincide(_points, 8, 12))
                            || (R2.coincide(_points, 0,  6) && R2.coincide(_points, 8, 14))) 
                    {
                        shp = 5;
                    } 
                    else 
                    {
                        shp = pStk.isPoly() ? 6 : 7;
                    }
                    break;
                // Thirty-three points form an ellipse only when closed.
                case 33:
                    shp = bClosed ? 3 : 7;
                    break;
                default:
                    // Any other count above 32 is a curve; up to 32 it is a polygon only when the
                    // stroke reports isPoly.
                    shp = _nPoints > 32 || !pStk.isPoly() ? 7 : 6;
                    break;
            }
        }

        switch (shp) 
        {
            case 1:
                _shapeName = "TRIG";
                break;

            case 2:
                _shapeName = "PARA";
                break;

            case 3:
                int infoTmp[];
                int nInfo;
                int[] xc = {0, 0}, rc = {0, 0};
                double[] uc = {0, 0};

                // R2.isCircle fills the centre (xc), two radii (rc) and a direction (uc). A false
                // result falls to the ellipse branch.
                boolean bC = R2.isCircle(_points, _nPoints, xc, rc, uc);

                if (bC) 
                {
                    infoTmp = new int[3]; // for Circle
                    infoTmp[0] = xc[0];
                    infoTmp[1] = xc[1];
                    infoTmp[2] = rc[0];
                    _shapeName = "ELLI_c";
                    nInfo = 3;
                } 
                else 
                {
                    // Integer division: a ratio above 20 turns the shape into a curve and leaves
                    // _pInfo untouched, because break exits the outer switch.
                    if ((rc[0] / rc[1]) > 20) 
                    {
                        shp = 7;
                        _shapeName = "CURV";
                        break;
                    } 
                    else 
                    {
                        int k = 0;
                        infoTmp = new int[6]; // for Ellipse
                        infoTmp[k++] = xc[0];
                        infoTmp[k++] = xc[1];
                        infoTmp[k++] = rc[0];
                        infoTmp[k++] = rc[1];
                        infoTmp[k++] = (int) (uc[0] * 1024);
                        infoTmp[k++] = (int) (uc[1] * 1024);
                        _shapeName = "ELLI";
                        nInfo = 6;
                    }
                }
                // The info is installed only after a circle or ellipse is confirmed.
                _pInfo = infoTmp;
                _nInfo = nInfo;
                break;

            case 4:
                _shapeName = R2.coincide(_points, 2,  6) ? "ARR1_1" : "ARR1_2";
                break;

            case 5:
                // With a forced shape 5 that matches none of the four patterns, _shapeName keeps
                // its previous value.
                if (R2.coincide(_points, 2,  6)
                        && R2.coincide(_points, 8, 12)) {
                    _shapeName = "ARR2_11";
                } else if (R2.coincide(_points, 2,  6)
                        && R2.coincide(_points, 8, 14)) {
                    _shapeName = "ARR2_12";
                } else if (R2.coincide(_points, 0,  6)
                        && R2.coincide(_points, 8, 12)) {
                    _shapeName = "ARR2_21";
                } else if (R2.coincide(_points, 0,  6)
                        && R2.coincide(_points, 8, 14)) {
                    _shapeName = "ARR2_22";
                }
                break;

            case 6:
                // The last point closes the outline, so five points name POLY_4.
                _shapeName = "POLY_" + (_nPoints - 1);
                break;

            case 7:
                _shapeName = "CURV";
                break;

            case 8:
                _shapeName = "PONT";
                break;
            // Any id outside 1..8, which only a forced nShape can give, clears the answer and
            // reports failure.
            default:
                clearAnswer();
                return false;
        }
        _shapeID = shp;
        _penalty = 0;
        return true;
    }

    /**
     * Builds ellipse info around centre (xc,yc). The farthest and nearest scanned points give the
     * two radii, and the direction to the farthest point, normalised to 1024, becomes entries 4
     * and 5.
     */
    public void setCircInfo(int xc, int yc) {
        long dx, dy, d, maxRadius, minRadius, u, v, nm = 1024;
        // Only the first (_nPoints-1)/2 points are scanned: 16 of 33.
        int jMax = -1, j, i, nn = (_nPoints - 1) / 2;
        maxRadius = 0;
        minRadius = 999999999;
        int iP = 0;
        for (j = 0; j < nn; j++, iP += 2) 
        {
            dx = _points[iP] - xc;
            dy = _points[iP + 1] - yc;
            d = dx * dx + dy * dy;
            if (maxRadius < d) 
            {
                maxRadius = d;
                jMax = j;
            }
            if (minRadius > d) 
            {
                minRadius = d;
            }
        }
        // Radii are square roots of the squared extremes, floored at 1 so the division below never
        // uses 0.
        if ((dx = (long) Math.sqrt(maxRadius)) == 0)
            dx = 1;
        if ((dy = (long) Math.sqrt(minRadius)) == 0)
            dy = 1;

        // u and v are the farthest point's offset over the long radius via R2.DIV32, clamped to
        // ±1024.
        u = R2.DIV32(_points[2 * jMax] - xc, dx);
        if (u < -nm)
            u = -nm;
        if (u > nm)
            u = nm;
        v = R2.DIV32(_points[2 * jMax + 1] - yc, dx);
        if (v < -nm)
            v = -nm;
        if (v > nm)
            v = nm;

        _pInfo = new int[6];
        _nInfo = 6;
        _pInfo[0] = xc;
        _pInfo[1] = yc;
        _pInfo[2] = (int) dx;
        _pInfo[3] = (int) dy;
        // The larger component is kept and the smaller recomputed, keeping its sign, so the pair
        // has length 1024. For u 1000 and v 100, v becomes sqrt(1048576-1000000), which is about
        // 220.
        if (Math.abs(u) > Math.abs(v)) 
        {
            if (v > 0) 
            {
                v = (long) Math.sqrt(nm * nm - u * u);
            } 
            else 
            {
                i = (int) (nm * nm - u * u);
                v = (long) Math.sqrt(i);
                v = -v;
            }
        } 
        else 
        {
            if (u > 0) 
            {
                u = (long) Math.sqrt(nm * nm - v * v);
            } 
            else 
            {
                i = (int) (nm * nm - v * v);
                u = (long) Math.sqrt(i);
                u = -u;
            }
        }
        _pInfo[4] = (int) u;
        _pInfo[5] = (int) v;
    }

    /**
     * Only shape 3 (ellipse) needs extra info; every other id leaves _pInfo as it is.
     */
    public void setFormInfo(int x0, int y0) {
        switch (_shapeID) 
        {
            case 1:
            case 2:
                break;
            case 3:
                setCircInfo(x0, y0);
                break;
            default:
                break;
        }// switch
    }

    /**
     * Replaces three corners at offsets i1, i2 and i3 of pT. Each new corner is (2 × itself + the
     * apex of a triangle built on the opposite side) / 3. The apex is that side's midpoint plus
     * its perpendicular times Q/64, about 0.866. Winding direction picks which side the apex falls
     * on.
     */
    public void setUnilateralTrig(int pT[], int i1, int i2, int i3, boolean bClockWise) {

        // Q is (int)sqrt(3072) = 55. For a side from (0,0) to (64,0), the perpendicular term is
        // 64*55>>6 = 55.
        int Q = (int) Math.sqrt(3.0 * (1 << 10));
        int x1, y1, x2, y2, x3, y3;
        if (bClockWise) 
        {
            // The offset terms rotate the opposite side's vector by a quarter turn. The
            // counter-clockwise block uses the opposite rotation.
            x1 = ((pT[i1 + 0] << 1) + ((pT[i2 + 0] + pT[i3 + 0]) >> 1) + (((pT[i2 + 1] - pT[i3 + 1]) * Q) >> 6)) / 3;
            y1 = ((pT[i1 + 1] << 1) + ((pT[i2 + 1] + pT[i3 + 1]) >> 1) + (((pT[i3 + 0] - pT[i2 + 0]) * Q) >> 6)) / 3;
            x2 = ((pT[i2 + 0] << 1) + ((pT[i1 + 0] + pT[i3 + 0]) >> 1) + (((pT[i3 + 1] - pT[i1 + 1]) * Q) >> 6)) / 3;
            y2 = ((pT[i2 + 1] << 1) + ((pT[i1 + 1] + pT[i3 + 1]) >> 1) + (((pT[i1 + 0] - pT[i3 + 0]) * Q) >> 6)) / 3;
            x3 = ((pT[i3 + 0] << 1) + ((pT[i1 + 0] + pT[i2 + 0]) >> 1) + (((pT[i1 + 1] - pT[i2 + 1]) * Q) >> 6)) / 3;
            y3 = ((pT[i3 + 1] << 1) + ((pT[i1 + 1] + pT[i2 + 1]) >> 1) + (((pT[i2 + 0] - pT[i1 + 0]) * Q) >> 6)) / 3;
        } 
        else 
        { //___________counterclockwise______________
            x1 = ((pT[i1 + 0] << 1) + ((pT[i2 + 0] + pT[i3 + 0]) >> 1) + (((pT[i3 + 1] - pT[i2 + 1]) * Q) >> 6)) / 3;
            y1 = ((pT[i1 + 1] << 1) + ((pT[i2 + 1] + pT[i3 + 1]) >> 1) + (((pT[i2 + 0] - pT[i3 + 0]) * Q) >> 6)) / 3;
            x3 = ((pT[i3 + 0] << 1) + ((pT[i1 + 0] + pT[i2 + 0]) >> 1) + (((pT[i2 + 1] - pT[i1 + 1]) * Q) >> 6)) / 3;
            y3 = ((pT[i3 + 1] << 1) + ((pT[i1 + 1] + pT[i2 + 1]) >> 1) + (((pT[i1 + 0] - pT[i2 + 0]) * Q) >> 6)) / 3;
            x2 = ((pT[i2 + 0] << 1) + ((pT[i1 + 0] + pT[i3 + 0]) >> 1) + (((pT[i1 + 1] - pT[i3 + 1]) * Q) >> 6)) / 3;
            y2 = ((pT[i2 + 1] << 1) + ((pT[i1 + 1] + pT[i3 + 1]) >> 1) + (((pT[i3 + 0] - pT[i1 + 0]) * Q) >> 6)) / 3;
        }
        // All six results are computed before any write, so every formula reads the original
        // corners.
        pT[i1 + 0] = x1;
        pT[i1 + 1] = y1;
        pT[i2 + 0] = x2;
        pT[i2 + 1] = y2;
        pT[i3 + 0] = x3;
        pT[i3 + 1] = y3;
    }

    /**
     * Scores one candidate mirror axis through (xUser,yUser) and point iStart, or through the
     * midpoint of edge iStart→iStart+1 when bOdd. It walks nUpper/2+1 point pairs outward in both
     * directions and writes records of (x, y, index) into vData at iAp and iBp. It returns the
     * worst pair mismatch, or -1 when the axis point sits on the user point.
     */
    public long symmEstimate(int nUpper, int xUser, int yUser, int iStart, double vUV[], int vData[], int iAp, int iBp, boolean bOdd) {
        int i, j, k, n, xa, ya, dy;
        int vA[] = vData, vB[] = vData;
        long s = 0, t, u, w;
        double dx, len;

        if (!bOdd) 
        {
            xa = _points[iStart * 2];
            ya = _points[iStart * 2 + 1];
        } 
        else 
        {
            xa = (_points[iStart * 2] + _points[iStart * 2 + 2]) / 2;
            ya = (_points[iStart * 2 + 1] + _points[iStart * 2 + 3]) / 2;
        }
        dy = ya - yUser;
        dx = xa - xUser;
        // t is the axis length; zero gives no direction.
        t = (long) Math.sqrt(dx * dx + dy * dy);
        if (t == 0)
            return -1;

        len = t;
        // The axis direction goes out through vUV as (dy, dx) over its length; callers keep the
        // best one.
        vUV[0] = dy / len;
        vUV[1] = dx / len;

        n = 3; /* n = number of (uint) per record */
        // k pairs cover half the ring plus the start. For nUpper 6 and iStart 1 without bOdd, the
        // pairs are (1,1), (0,2), (5,3) and (4,4).
        k = (nUpper >> 1);
        k++;
        j = bOdd ? iStart + 1 : iStart;
        for (i = 0; i < k; i++, iStart--, j++) 
        {
            // Indices wrap around the ring: the backward index adds nUpper when it drops below 0,
            // and the forward one subtracts nUpper at or past it.
            if (iStart < 0)
                iStart += nUpper;
            if (j >= nUpper)
                j -= nUpper;

            // vA and vB both alias vData; only their offsets keep the two record runs apart.
            vA[iAp + i * n + 0] = _points[2 * iStart + 0];
            vA[iAp + i * n + 1] = _points[2 * iStart + 1];
            vA[iAp + i * n + n - 1] = iStart;

            vB[iBp + i * n + 0] = _points[2 * j + 0];
            vB[iBp + i * n + 1] = _points[2 * j + 1];
            vB[iBp + i * n + n - 1] = j;
        }
        for (i = 0; i < k; i++) 
        {
            // Records are centred on the user point and passed through R2.rotate2_1 with the axis
            // direction.
            vA[iAp + i * n + 0] -= xUser;
            vA[iAp + i * n + 1] -= yUser;
            vB[iBp + i * n + 0] -= xUser;
            vB[iBp + i * n + 1] -= yUser;
            R2.rotate2_1(vA, iAp + i * n, vUV[1], -vUV[0]);
            R2.rotate2_1(vB, iBp + i * n, vUV[1], -vUV[0]);
            u = vA[iAp + i * n + 0] - vB[iBp + i * n + 0];
            w = vA[iAp + i * n + 1] + vB[iBp + i * n + 1];

            // A pair scores 0 when its first coordinates match and its second coordinates are
            // opposite; s keeps the largest pair score.
            u = Math.abs(u) + Math.abs(w);
            if (s < u)
                s = u;
        }

        return s;
    }

    /**
     * Searches for a mirror axis through the centroid and, if one fits well enough, moves each
     * paired point to the exact mirror image of its partner. Returns true only when the points
     * were changed.
     */
    public boolean symmetrize() {
        final int RECORD = 3;
        final double DISC = 0.256;
        int shift[] = {0, 0};
        double vU[] = {0, 0};
        double u = 0, v = 0, w = 0;
        long e, s, xm, ym, sx = 0, sy = 0;
        boolean bOdd;
        int i, k, h, n, nLower, nCopy, iA, iB, xu, yu, iInv;
        boolean bOk = false;

        n = _nPoints;
        if (_shapeScale == 0 || n < 3)
            return false;

        // One buffer holds four runs of n records of 3 ints: test A at 0, test B at testB, then
        // saved B and saved A.
        int pT[] = new int[n * 4 * RECORD]; // UPPER & LOWER, SAVE & TEST
        int testB = n * RECORD;
        int saveB = testB + n * RECORD;
        int saveA = saveB + n * RECORD;
        // A closed outline's last point repeats the first, so only k distinct points feed the
        // centroid and the ring.
        if (_bClosed)
            k = n - 1;
        else
            k = n;
        // nCopy is how many saved pairs are written back; the branches below adjust it to match
        // the records symmEstimate produces.
        nLower = n >> 1;
        nCopy = nLower + 1;

        for (i = 0; i < k * 2; i += 2) 
        {
            sx += _points[i + 0];
            sy += _points[i + 1];
        }
        // The centroid of the distinct points is the axis centre and the shift added back after
        // rotation.
        xm = sx / k;
        ym = sy / k;
        shift[0] = (int) xm;
        shift[1] = (int) ym;
        s = 99999999;
        if (_bClosed) {
            // For a closed square (n 5, k 4), nRec is 3. For a closed pentagon (n 6, k 5), nRec is
            // 4-1 = 3. In both cases this equals k/2+1, the number of records symmEstimate fills.
            int nRec = (k & 1) != 0 ? nCopy - 1 : nCopy;
            nCopy = 0;
            for (i = 0; i < k; i++) 
            {
                // Every vertex is tried as an axis point; the call below with bOdd tries every
                // edge midpoint. The lowest score's records and direction are saved.
                e = symmEstimate(k, (int) xm, (int) ym, i, vU, pT, 0, testB, false);
                if (e == -1)
                    return false;
                if (s > e) 
                {
                    for (int i2 = 0; i2 < nRec * RECORD; i2++) {
                        pT[saveA + i2] = pT[i2];
                        pT[saveB + i2] = pT[testB + i2];
                    }
                    u = vU[0];
                    v = vU[1];
                    s = e;
                    nCopy = nRec;
                }
                e = symmEstimate(k, (int) xm, (int) ym, i, vU, pT, 0, testB, true);
                if (e == -1)
                    return false;
                if (s > e) 
                {
                    for (int i2 = 0; i2 < nRec * RECORD; i2++) {
                        pT[saveA + i2] = pT[i2];
                        pT[saveB + i2] = pT[testB + i2];
                    }
                    u = vU[0];
                    v = vU[1];
                    s = e;
                    nCopy = nRec;
                }
            }// for
        } else // Open Polygon
        {
            // An open polyline has one candidate axis at its middle. With an even count it passes
            // through the midpoint of the middle edge: for n 4, nLower becomes 1 and nCopy 2,
            // pairing points (1,2) and (0,3).
            bOdd = (n & 1) != 0;
            if (!bOdd) {
                nLower--;
                nCopy--;
            }
            // The !bOdd flag asks for an edge midpoint exactly when the point count is even.
            s = symmEstimate(n, (int) xm, (int) ym, nLower, vU, pT, 0, testB, !bOdd);
            if (s == -1)
                return false;

            // The score is compared with the sentinel, and the records and direction are saved
            // when it is lower.
            if (99999999 > s) 
            {
                for (int i2 = 0; i2 < nCopy * RECORD; i2++) {
                    pT[saveA + i2] = pT[i2];
                    pT[saveB + i2] = pT[testB + i2];
                }
                u = vU[0];
                v = vU[1];
            } 
            else 
            {
                s = 99999999;
                u = 0;
                v = 0;
            }
        }// open polygon

        // The fit is accepted only while the score stays below 256 per 1024 of _shapeScale, a
        // quarter of the shape's size. Otherwise the points are left untouched and false is returned.
        if (R2.DIV32(s, _shapeScale) < 256) {
            // snap the symmetry axis to horizontal or vertical when it is close
            if (Math.abs(u) < DISC) 
            {
                v = v > 0 ? 1 : -1;
                u = 0;
            }
            // w is set from v unless v is itself small; then u snaps to ±1 and w stays 0. u and w
            // are the pair passed to R2.rotate2_1.
            if (Math.abs(v) < DISC)
                u = u > 0 ? 1 : -1;
            else
                w = v;

            for (i = 0; i < nCopy; i++) 
            {
                h = i * RECORD;
                iA = saveA + h;
                iB = saveB + h;

                // xu averages the pair's first coordinates and yu is half the difference of their
                // second coordinates, so the two rebuilt points are exact mirrors across the axis.
                xu = (pT[iA + 0] + pT[iB + 0]) >> 1;
                yu = (pT[iA + 1] - pT[iB + 1]) >> 1;

                // The third record field is the original point index; doubling it gives that
                // point's offset in _points.
                iInv = pT[iA + RECORD - 1] * 2;
                _points[iInv + 0] = xu;
                _points[iInv + 1] = yu;
                R2.rotate2_1(_points, iInv, w, u);
                _points[iInv + 0] += shift[0];
                _points[iInv + 1] += shift[1];

                // The partner gets the same xu with -yu, then the same rotation and centroid
                // shift.
                iInv = pT[iB + RECORD - 1] * 2;
                _points[iInv + 0] = xu;
                _points[iInv + 1] = -yu;
                R2.rotate2_1(_points, iInv, w, u);
                _points[iInv + 0] += shift[0];
                _points[iInv + 1] += shift[1];
            }
            // A closed outline's duplicate last point is rewritten to match the possibly moved
            // first point.
            if (_bClosed) 
            {
                i = (_nPoints - 1) * 2;
                _points[i] = _points[0];
                _points[i + 1] = _points[1];
            }
            bOk = true;
        }// if
        return bOk;
    }
}
