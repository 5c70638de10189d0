/*
 * Models one ink shape as a Stroke of points plus an ordered list of Vertex objects that
 * approximate it as a polyline. The vertices are also chained through their _vert1/_vert2 links,
 * so edits must keep the list order and the links in step. findPolyline builds the polyline by
 * recursive splitting, then filters out weak vertices, merges short segments and scores the
 * corners. join and append merge a second shape onto this one, trying arrow patterns first and
 * then cutting and stitching the strokes where their ends meet. normalize and deNormalize move
 * vertex coordinates into and out of a centred, scaled frame using _shapeScale and
 * _shiftX/_shiftY. affine fits a 2x2 matrix against a template shape. The scratch object _wrk is
 * overwritten by every findVert and scoreAngle call.
 */
package com.evernote.eninkcontrol.reco;

import java.util.ArrayList;

public class Shape implements RiteConstants
{
    /**
     * Scale bounds for normTHs, which interpolates the poly and segment thresholds between them;
     * SHAPE_RemoveShorts does nothing when the stroke scale is below S0.
     */
    public static final int S0 = 32;
    public static final int S1 = 128;
    /**
     * Threshold end values: normTHs moves _polyTH from P0 to P1 and _segmTH from P0 to P1NEW, and
     * SHAPE_FilterVerts uses P0 and P1 to clamp its co0 correction.
     */
    public static final int P0 = 5;
    public static final int P0NEW = 6;
    public static final int P1 = 12;
    public static final int P1NEW = 10;
    /**
     * Passed to R2.BSpline in SHAPE_SetPolyScore to turn the stroke's speed at a corner into an
     * additive corner-score term.
     */
    public static final int SPEED_LOWER_TH = 32;
    public static final int SPEED_UPPER_TH = 64;
    public static final int SPEED_UPPER_FIRE = 5;
    public static final int SPEED_LOWER_FIRE = 5;
    /**
     * Passed to R2.BSpline in SHAPE_SetPolyScore as a length weight in percent; findAllVerts also
     * uses LENGTH_TH2 * 30 as a point-density limit.
     */
    public static final int LENGTH_TH1 = 25;
    public static final int LENGTH_TH2 = 50;
    public static final int LENGTH_CO1 = 66;
    public static final int LENGTH_CO2 = 100;
    /**
     * Floor for each squared corner term in SHAPE_SetPolyScore, so that weak corners still add at
     * least this much to the mean.
     */
    public static final int MINANGLESCOR = 140;
    /**
     * Capacity of _strIDs; join and closeEndsPoly refuse to work once _nStrkIdx reaches it.
     */
    public static final int MAX_STROKES_IN_SHAPE = 32;
    public static final int FORM_TH_DEF = 8;
    public static final int SEGM_TH_DEF = 5;
    public static final int POLY_TH_DEF = 8;
    public static final int JOIN_TH_DEF = 30;
    /**
     * isPoint reports a point when the stroke scale is below this value.
     */
    public static final int POINT_TH_DEF = 7;
    public static final int SHRT_TH_DEF = 180;
    /**
     * closeEnds rejects a scaled end gap above CROS_TH_DEF * 3 / 2, which is 30.
     */
    public static final int CROS_TH_DEF = 20;
    public static final int RECT_QUAD_TH_DEF = 200;
    public static final int SQUARE_QUAD_TH_DEF = 320;
    public static final int ALIGNED_QUAD_TH_DEF = 200;
    public static final int ALIGNED_TRIG_TH_DEF = 200;
    public static final int UNILATERAL_TRIG_TH_DEF = 80;
    /**
     * Distinct codes for which ends meet in join; the first letter is the end of pAppended and the
     * second the end of pAns, B for begin and E for end.
     */
    public static final int CROSS_BB = 1;
    public static final int CROSS_BE = 2;
    public static final int CROSS_EB = 4;
    public static final int CROSS_EE = 8;

    /**
     * Thresholds read here (join, poly, segment, short, cross, angle). copy hands over the same
     * reference, so normTHs on one shape also changes the values its copies see.
     */
    public Settings _sts;
    /**
     * join refuses to merge a shape with id 7 and gives id 4 the arrow attempts and a refusal of
     * the plain polyline join.
     */
    public int _shapeID;
    public int _subType;
    public String _shapeName;
    public int _shapeScore;
    public int _angleScore;
    public int _angleScore1;
    public long _shapeArea;
    /**
     * Number of valid entries in _strIDs; copy transfers exactly this many.
     */
    public int _nStrkIdx;
    public int[] _strIDs = new int[MAX_STROKES_IN_SHAPE];
    /**
     * Vertices in stroke order. Each one also links to its neighbours through _vert1/_vert2, and
     * removeVert, insertVertAt and append update both the list and the links.
     */
    public ArrayList<Vertex> _vertexes = new ArrayList<Vertex>();
    /**
     * Kept in ascending _penalty order by addAnswer.
     */
    public ArrayList<Answer> _answers = new ArrayList<Answer>();

    public Stroke _stroke;
    /**
     * Set to the caller's scale by createFromPoints, to the stroke scale by normalize, and back to
     * 1 by deNormalize.
     */
    public long _shapeScale;
    /**
     * Offset saved by normalize and added back by deNormalize.
     */
    public int _shiftX;
    public int _shiftY;
    /**
     * Set by closeEnds once the end vertex has been snapped onto the start vertex.
     */
    public boolean bClosed;

    /**
     * 2x2 matrix from affine, applied as x' = (m1*Y + m0*X) >> 10 and y' = (m3*Y + m2*X) >> 10, so
     * 1024 stands for 1.
     */
    public long[] _matrix = new long[4];
    /**
     * Shared scratch output for findVert and _stroke.scoreAngle; read its fields before the next
     * such call.
     */
    public FindVertResult _wrk = new FindVertResult();
    public boolean _bFinished;
    /**
     * Set by setClock from the sign of the summed cross products; findDent uses it to tell inward
     * turns from outward ones.
     */
    public boolean _bClockWise;
    /**
     * Flipped by each invert call, so an even number of calls leaves it unchanged.
     */
    public boolean _bInverted;

    /**
     * Output of findVert: score from the stroke's corner search, score1 and score2 as the arc
     * errors of the two halves, and dl1, dl2 and dCos, which callers multiply by 1024 into long
     * fixed-point values; dd is filled by isSegment.
     */
    public class FindVertResult
    {
        public int score;
        public int score1;
        public int score2;
        public double[] dd = new double[2];
        public double dl1;
        public double dl2;
        public double dCos;
    }

    /**
     * Puts pAppended's vertices in front of pAns's and joins the last appended vertex to pAns's
     * former first vertex, after pAns._stroke.append has combined the strokes. The Vertex objects
     * move by reference, so pAppended's list still holds them. When bInc is false only the strokes
     * are combined. Both shapes need at least one vertex, because pVert1 is dereferenced after the
     * loop.
     */
    public static boolean append(Shape pAns, Shape pAppended, boolean bInc)
    {
        if (pAns._stroke.append(pAppended._stroke, bInc) == false)
        { return (false); }

        final int nLen = pAns._vertexes.size(), nLen1 = pAppended._vertexes.size();

        if (bInc)
        {
            Vertex pVert1 = null;

            for (int i = 0; i < nLen1; i++)
            {
                Vertex pVert2 = pAppended._vertexes.get(i);

                if (pVert2 == null)
                { return (false); }

                // Inserting at index i keeps the appended vertices in their own order ahead of
                // pAns's vertices.
                pAns._vertexes.add(i, pVert2);

                // The first appended vertex gets a null _vert1 and becomes the new head of the
                // chain.
                pVert2._vert1 = pVert1;

                if (pVert1 != null)
                { pVert1._vert2 = pVert2; }
                pVert1 = pVert2;
            }

            // After the insertions, index nLen1 holds what was pAns's first vertex.
            final Vertex pVert2 = pAns._vertexes.get(nLen1);
            final long lenNew = Vertex.findDist(pVert1, pVert2);
            pVert2._vert1 = pVert1;
            pVert1._vert2 = pVert2;
            pVert1._lenNext = lenNew;
            pVert2._lenPrev = lenNew;


            // The stroke indices of pAns's old vertices move past the last appended vertex. For
            // example, if that vertex sits on stroke point 19, an old vertex at point 0 moves to
            // point 20.
            int lenBase = pVert1._idxInStroke + 1;

            for (int i = 0; i < nLen; i++)
            {
                final Vertex pVert = pAns._vertexes.get(i + nLen1);
                pVert._idxInStroke += lenBase;
                // Cumulative length grows by the new joining segment only, measured from the last
                // appended vertex.
                pVert._len += lenNew;
            }
        }
        return (true);
    }

    /**
     * Builds an empty shape around a new Stroke, passing R2.log of the scale to the stroke and
     * keeping the raw scale in _shapeScale.
     */
    public static Shape createFromPoints(int nPoints, int[] coords, int nShapeScale, long scale)
    {
        Shape shape = new Shape();
        long logScale = R2.log(scale);

        shape._stroke = new Stroke(nPoints, coords, nShapeScale, logScale);
        shape._shapeScale = scale;
        return (shape);
    };

    /**
     * Intersects the infinite lines through (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4). It returns false
     * for parallel or collinear lines (As == 0). fArg gets the position of the crossing along each
     * segment, where 0 is the segment start and 1024 its end, and pPnt gets the crossing point.
     * For example, (0,0)-(10,0) against (5,-5)-(5,5) gives As = -100, both arguments 512, and the
     * point (5,0).
     */
    public static boolean crossSegments(long[] fArg, int[] pPnt, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, boolean bAll)
    {
        long X1 = x2 - x1, Y1 = y2 - y1;
        long X2 = x4 - x3, Y2 = y4 - y3;
        long X3 = x3 - x1, Y3 = y3 - y1;

        // As is the determinant of the two direction vectors; the two arguments below are
        // Cramer's-rule solutions divided by it.
        long As = X2 * Y1 - X1 * Y2;
        Math.abs( X1 );
        Math.abs( Y1 );
        Math.abs( X2 );
        Math.abs( Y2 );
        if (As == 0)
            return false;
        // parameters along both segments, scaled by 1024
        fArg[0] = (long)((X2 * Y3 - Y2 * X3) * 1024 / (double)As);
        fArg[1] = (long)((Y3 * X1 - X3 * Y1) * 1024 / (double)As);

        // The crossing point is rebuilt from fArg[0] along the first segment; the shift by 10
        // undoes the 1024 scale and rounds toward negative infinity.
        pPnt[0] = (int)(x1 + ((fArg[0] * X1) >> 10));
        pPnt[1] = (int)(y1 + ((fArg[0] * Y1) >> 10));
        return (true);
    }

    /**
     * Merges pAppended into pAns and returns true on success. Arrow attempts come first; otherwise
     * the nearest pair of ends within _joinTH is chosen, both shapes are inverted as needed so
     * that pAppended's end meets pAns's start, and the two are stitched together. The stitch is a
     * straight continuation, a cut at a crossing, or an extension to where the two end segments'
     * lines cross. Both shapes need at least two vertices.
     */
    public static boolean join(Shape pAns, Shape pAppended, boolean bArrows)
    {
        long[] fArg = {0, 0};
        long[] fArg2 = {0, 0};
        int[] pPnt0 = {0, 0};
        int[] pPnt = {0, 0};
        int x, y, x1, y1, x2, y2;
        int x3, y3;

        // No room left to record another stroke id.
        if (pAppended._nStrkIdx >= MAX_STROKES_IN_SHAPE)
        { return (false); }
        if (pAppended._shapeID == 7)
        { return (false); }

        // The order of the arrow attempts matters: the first one that reports success ends the
        // join, and later ones are not tried.
        if (bArrows)
        {
            if (pAppended._shapeID == 4)
            {
                if (Arrow.tryArrow2(pAppended, pAns))
                {
                    return (true);
                }
                if (Arrow.tryArrow4(pAppended, pAns))
                {
                    return (true);
                }
            }
            if (Arrow.tryArrow5(pAppended, pAns))
            {
                return (true);
            }
            if (Arrow.tryArrow1(pAppended, pAns))
            {
                return (true);
            }
            if (Arrow.tryArrow3(pAppended, pAns))
            {
                return (true);
            }
        }
        // Id 4 shapes that no arrow attempt accepted are not joined as polylines.
        if (pAppended._shapeID == 4 || pAns._shapeID == 4)
        { return (false); }

        final int nMaxJoin = pAns._sts._joinTH;
        final Stroke pStrk1 = pAppended._stroke;
        final Stroke pStrk2 = pAns._stroke;
        final int nVrtxes1 = pAppended._vertexes.size();
        final int nVrtxes2 = pAns._vertexes.size();

        final Vertex pVrtxBeg1 = pAppended._vertexes.get(0);
        final Vertex pVrtxEnd1 = pAppended._vertexes.get(nVrtxes1 - 1);
        final Vertex pVrtxBeg2 = pAns._vertexes.get(0);
        final Vertex pVrtxEnd2 = pAns._vertexes.get(nVrtxes2 - 1);
        final Vertex[] pv = {pVrtxBeg1, pVrtxEnd1, pVrtxBeg2, pVrtxEnd2};

        // pick the closest pair of ends within the join threshold
        int nCrossCase = 0;
        int nBBDist = Integer.MAX_VALUE;
        // Distances are Manhattan, and each candidate must be strictly under _joinTH and strictly
        // under the best so far. On a tie the earlier case wins: with _joinTH 30 and BB and EB
        // both at 12, BB is kept.
        int J0 = Math.abs( pv[2]._pntX - pv[0]._pntX ) + Math.abs( pv[2]._pntY - pv[0]._pntY );
        if (J0 < nMaxJoin)
        {
            nBBDist = J0;
            nCrossCase = CROSS_BB;
        }
        J0 = Math.abs( pv[3]._pntX - pv[0]._pntX ) + Math.abs( pv[3]._pntY - pv[0]._pntY );
        if (J0 < nMaxJoin && J0 < nBBDist)
        {
            nBBDist = J0;
            nCrossCase = CROSS_BE;
        }
        J0 = Math.abs( pv[2]._pntX - pv[1]._pntX ) + Math.abs( pv[2]._pntY - pv[1]._pntY );
        if (J0 < nMaxJoin && J0 < nBBDist)
        {
            nBBDist = J0;
            nCrossCase = CROSS_EB;
        }
        J0 = Math.abs( pv[3]._pntX - pv[1]._pntX ) + Math.abs( pv[3]._pntY - pv[1]._pntY );
        if (J0 < nMaxJoin && J0 < nBBDist)
        {
            nCrossCase = CROSS_EE;
        }

        // orient both shapes so that the end of pAppended meets the start of pAns
        switch (nCrossCase)
        {
        case CROSS_BB:
            {
                // BB: reversing pAppended turns its start into its end, which then meets pAns's
                // start.
                pAppended.invert();
                break;
            }
        case CROSS_BE:
            {
                // BE: pAppended's start meets pAns's end, so both shapes are reversed.
                pAns.invert();
                pAppended.invert();
                break;
            }
        case CROSS_EB:
            {
                break;
            }
        case CROSS_EE:
            {
                // EE: only pAns is reversed, so its end becomes its start.
                pAns.invert();
                break;
            }
        default:
            {
                // No pair of ends within the threshold; neither shape has been changed.
                return (false);
            }
        }

        // After orientation, pV2-pVE1 is pAppended's last segment and pV0-pV1 is pAns's first
        // segment; the vertex counts are unchanged by invert.
        final Vertex pV2 = pAppended._vertexes.get(nVrtxes1 - 2);
        final Vertex pVE1 = pAppended._vertexes.get(nVrtxes1 - 1);
        final Vertex pV0 = pAns._vertexes.get(0);
        final Vertex pV1 = pAns._vertexes.get(1);

        if (pV2 == null || pVE1 == null || pV0 == null || pV1 == null)
        { return (false); }

        final long dist1 = pAppended.getAjacentDist(nVrtxes1 - 2);
        final long dist2 = pAns.getAjacentDist(0);

        // Tolerance handed to R2.areCollinear along with the two segment lengths.
        final int d1 = 16;
        if (
                R2.areCollinear(
                    pV2._pntX,
                    pV2._pntY,
                    pVE1._pntX,
                    pVE1._pntY,
                    dist1,
                    pV0._pntX,
                    pV0._pntY,
                    pV1._pntX,
                    pV1._pntY,
                    dist2,
                    d1
                )
            )
        { // collinearity
            // When the segments line up, append places pAppended's vertices at 0..nVrtxes1-1.
            // Removing index nVrtxes1-1 twice drops pVE1 and then pV0, which has slid down into
            // that index, so pV2 connects straight to pV1.
            if (!append( pAns, pAppended, true ))
            { return (false); }

            pAns.removeVertAt( nVrtxes1 - 1 );
            pAns.removeVertAt( nVrtxes1 - 1 );
            return (true);
        }
        // Crossing of the two end segments' lines: fArg[0] is 1024 at pVE1 and fArg[1] is 0 at
        // pV0.
        final boolean b = crossSegments(
                fArg,
                pPnt,
                pV2._pntX,
                pV2._pntY,
                pVE1._pntX,
                pVE1._pntY,
                pV0._pntX,
                pV0._pntY,
                pV1._pntX,
                pV1._pntY,
                true
            );
        if (b == false)
        { return (false); }

        // Rejects crossings more than 350/1024 of a segment away from the meeting ends; for
        // example, fArg[0] = 1400 gives 376 and fails.
        if (Math.abs( 1024 - fArg[0] ) > 350 || Math.abs( fArg[1] ) > 350)
        { return (false); }

        final int nPnt1 = pStrk1._nPoints;
        final int nPnt2 = pStrk2._nPoints;
        boolean bJoined;

        // The lines cross in the gap beyond both ends, so nothing is cut and the shapes are
        // extended to pPnt below.
        if (fArg[0] >= 1024 && fArg[1] <= 0)
        {
            bJoined = false;
        }
        else if (fArg[0] >= 1024 && fArg[1] >= 0)
        {
            // last segment of pAppended crosses the stroke of pAns
            final Vertex pV10 = pAppended._vertexes.get( nVrtxes1 - 2 );
            final Vertex pV11 = pAppended._vertexes.get( nVrtxes1 - 1 );
            final int n = nPnt2 - 1;
            int n0;
            // n0 steps over coordinate pairs, and stroke segment n0/2 runs from point n0/2 to
            // point n0/2+1. Only fArg2[1] is range-checked, because the crossing may lie anywhere
            // on the extended last segment of pAppended.
            for (n0 = 0; n0 < n * 2; n0 += 2)
            {
                x3 = pV10._pntX;
                y3 = pV10._pntY;
                x = pV11._pntX;
                y = pV11._pntY;
                x1 = pStrk2._points[n0];
                y1 = pStrk2._points[n0 + 1];
                x2 = pStrk2._points[n0 + 2];
                y2 = pStrk2._points[n0 + 3];
                final boolean b_ = crossSegments( fArg2, pPnt0, x3, y3, x, y, x1, y1, x2, y2, false );
                if (b_ && fArg2[1] >= 0 && fArg2[1] <= 1024)
                {
                    break;
                }
            }
            // The scan ran to the end without a hit, so the code falls back to the extension case.
            if (n0 == n * 2)
            {
                bJoined = false;
            }
            else
            {
                // pAns keeps its stroke from the found segment onward, and the crossing point
                // becomes pAppended's new last vertex. After append, index nVrtxes1-1 is pVE1 and,
                // once that is removed, index nVrtxes1 is pAns's cut start; removing both leaves
                // the crossing point as the corner.
                if (!pAns.removePartP( n0 / 2, true ))
                { return (false); }

                if (!pAppended.addVertPoint( pPnt0[0], pPnt0[1] ))
                { return (false); }

                if (!append( pAns, pAppended, true ))
                { return (false); }

                pAns.removeVertAt( nVrtxes1 - 1 );
                pAns.removeVertAt( nVrtxes1 + 0 );
                bJoined = true;
            }
        }
        else if (fArg[0] <= 1024 && fArg[1] <= 0)
        {
            // stroke of pAppended crosses the first segment of pAns
            final Vertex pV10 = pAns._vertexes.get( 0 );
            final Vertex pV11 = pAns._vertexes.get( 1 );
            int i;
            for (i = (nPnt1 - 2) * 2; i >= 0; i -= 2)
            {
                x1 = pStrk1._points[i];
                y1 = pStrk1._points[i + 1];
                x2 = pStrk1._points[i + 2];
                y2 = pStrk1._points[i + 3];
                final boolean b_ = crossSegments( fArg2, pPnt0, x1, y1, x2, y2, pV10._pntX, pV10._pntY, pV11._pntX, pV11._pntY, false );
                if (b_ && fArg2[0] >= 0 && fArg2[0] <= 1024)
                {
                    break;
                }
            }
            if (i >= 0)
            {
                // pAppended is cut after stroke point i/2, and n1 counts its vertices at that
                // moment. The later removals drop the cut vertex (index n1-1) and then pAns's
                // first vertex (which has slid to n1), leaving the crossing point joining the two.
                if (!pAppended.removePartP( i / 2, false ))
                { return (false); }
                final int n1 = pAppended._vertexes.size();
                if (!pAppended.addVertPoint( pPnt0[0], pPnt0[1] ))
                { return (false); }

                if (!append( pAns, pAppended, true ))
                { return (false); }

                pAns.removeVertAt( n1 - 1 );
                pAns.removeVertAt( n1 );
                bJoined = true;
            }
            else
            {
                bJoined = false;
            }
        }
        else if (fArg[0] <= 1024 && fArg[1] >= 0)
        {
            // both strokes cross each other
            final int nHalf1 = nPnt1 >> 1;
            final int nHalf2 = nPnt2 >> 1;
            boolean bFound = false;
            int i;
            int j = 0;
            for (i = nPnt1 - 2; i >= nHalf1; i--)
            {
                for (j = 0; j < nHalf2; j++)
                {
                    x = pStrk1._points[i * 2];
                    y = pStrk1._points[i * 2 + 1];
                    x1 = pStrk1._points[i * 2 + 2];
                    y1 = pStrk1._points[i * 2 + 3];
                    x2 = pStrk2._points[j * 2];
                    y2 = pStrk2._points[j * 2 + 1];
                    x3 = pStrk2._points[j * 2 + 2];
                    y3 = pStrk2._points[j * 2 + 3];
                    final boolean _b = crossSegments( fArg2, pPnt0, x, y, x1, y1, x2, y2, x3, y3, false );
                    if (_b && fArg2[0] >= 0 && fArg2[0] <= 1024 && fArg2[1] >= 0 && fArg2[1] <= 1024)
                    {
                        bFound = true;
                        break;
                    }
                }
                // An inner break leaves j below nHalf2, which also ends the outer loop with i and
                // j pointing at the crossing segments.
                if (j < nHalf2)
                    break;
            }
            if (bFound)
            {
                // Here i and j are point indices, not coordinate indices, so they go to
                // removePartP directly. Both shapes are cut before the crossing vertex is added
                // and the pieces are stitched as in the branch above.
                if (!pAppended.removePartP( i, false ))
                { return (false); }
                final int n1 = pAppended._vertexes.size();

                if (!pAns.removePartP( j, true ))
                { return (false); }

                if (!pAppended.addVertPoint( pPnt0[0], pPnt0[1] ))
                { return (false); }

                if (!append( pAns, pAppended, true ))
                { return (false); }

                pAns.removeVertAt( n1 - 1 );
                pAns.removeVertAt( n1 );
                bJoined = true;
            }
            else
            {
                bJoined = false;
            }
        }
        else
        {
            return (false);
        }

        if (!bJoined)
        {
            // Extension case: pPnt still holds the crossing of the two end segments' lines (the
            // scans wrote to pPnt0). It becomes the shared corner once pVE1 and pV0 are removed.
            if (!pAppended.addVertPoint( pPnt[0], pPnt[1] ))
            { return (false); }

            if (!append( pAns, pAppended, true ))
            { return (false); }

            pAns.removeVertAt( nVrtxes1 - 1 );
            pAns.removeVertAt( nVrtxes1 );
        }

        return (true);
    }

    /**
     * Repeatedly checks each interior vertex against its two neighbours. A vertex is removed when
     * the span between the neighbours scores as close enough to a straight segment, and after each
     * removal the pass restarts from the start, because indices shift. Vertices that survive are
     * moved to the best corner point and reconnected.
     */
    public void SHAPE_FilterVerts()
    {
        boolean need_check;
        do
        {
            need_check = false;
            int i = 0;

            // i is incremented before use, so only vertices 1..size-2, the ones with both
            // neighbours, are examined.
            while (i < _vertexes.size() - 2)
            {
                i++;

                final Vertex pVert1 = _vertexes.get(i);
                Vertex pVert2 = pVert1._vert1;
                Vertex pVert3 = pVert1._vert2;

                int n0 = findVert( pVert2._idxInStroke, pVert3._idxInStroke, _wrk );

                final int score = _wrk.score;
                final int score1 = _wrk.score1;
                final int score2 = _wrk.score2;
                final long dl1 = (long)(_wrk.dl1 * 1024);
                final long dl2 = (long)(_wrk.dl2 * 1024);
                final long dCos = (long)(_wrk.dCos * 1024);

                // The corner found is only used when it lies strictly between the neighbours.
                if (n0 > pVert2._idxInStroke && n0 < pVert3._idxInStroke)
                {
                    pVert1.setPos( _stroke, n0 );
                }

                // Straightness score of the whole neighbour-to-neighbour span. When dd[0] * 1024
                // exceeds 1024 the score is rescaled as (n << 8) / (d >> 10); for example, n = 40
                // with d = 4096 gives 10240 / 4 = 2560.
                int n = _stroke.isSegment( pVert2._idxInStroke, pVert3._idxInStroke, _wrk.dd );
                long d = (long)(_wrk.dd[0] * 1024);
                n = (int)(d > 1024 ? (((long)n) << 8) / (d >> 10) : n);

                // Maximum arc errors of the two halves and of the whole span, read back through
                // _arcMaxErrResult after each call.
                _stroke.getArcError0( pVert2._idxInStroke, pVert1._idxInStroke );
                final long d0 = R2.getShifted( _stroke._arcMaxErrResult );

                _stroke.getArcError0( pVert1._idxInStroke, pVert3._idxInStroke );
                final long d1 = R2.getShifted( _stroke._arcMaxErrResult );

                _stroke.getArcError0( pVert2._idxInStroke, pVert3._idxInStroke );
                final long d2 = R2.getShifted( _stroke._arcMaxErrResult );

                // co0 starts at 5 and, when the errors are usable, becomes max(P1 - cr, P0) with
                // cr = 10 * max(d0, d1) / d2. For example, d0 = 3, d1 = 6 and d2 = 20 give cr = 3
                // and co0 = 9.
                long co0 = 5;
                if (d2 > 0 && d0 >= 0 && d1 >= 0)
                {
                    final long cr = (10 * Math.max( d0, d1 )) / d2;
                    co0 = Math.max( P1 - cr, P0 );
                }

                if (n < 0)
                {
                    removeVert( pVert1 );
                    need_check = true;
                    break;
                }

                // Removal test: n_ = n + co0 - P1 is halved with integer division and compared
                // with the interpolated threshold. With n = 14 and co0 = 9, n_ is 11, and 11 / 2 =
                // 5 must reach nTH for the vertex to stay.
                final int nTH = (int)R2.BSpline( P0, P1, P0NEW, P1NEW, _sts._polyTH );
                long n_ = n + co0 - P1;
                if (n_ / 2 < nTH)
                {
                    removeVert( pVert1 );
                    need_check = true;
                    break;
                }

                // The vertex stays, so its score and cosine are stored and both adjoining segments
                // are rebuilt with fresh arc errors and lengths.
                if (n0 > pVert2._idxInStroke && n0 < pVert3._idxInStroke)
                {
                    pVert1.setPos( _stroke, n0 );
                    pVert1._score = n;
                    pVert1._cos = dCos;

                    final int n1 = (int)_stroke.getArcError0( pVert2._idxInStroke, pVert1._idxInStroke );
                    final long len1 = R2.getShifted( _stroke._arcDistResult );
                    final int n2 = (int)_stroke.getArcError0( pVert1._idxInStroke, pVert3._idxInStroke );
                    final long len2 = R2.getShifted( _stroke._arcDistResult );

                    Vertex.connect( pVert2, pVert1, n1, len1 );
                    Vertex.connect( pVert1, pVert3, n2, len2 );
                }
            }
        }
        while (need_check);
    }

    /**
     * Removes segments shorter than _sts._shrtTH relative to the stroke scale, one at a time,
     * rescanning after each change. An end segment loses its outer vertex; an interior short
     * segment is collapsed into one vertex placed by findVert between the vertices on either side.
     */
    public void SHAPE_RemoveShorts()
    {
        final int scale = _stroke.getScale();
        if (scale < S0)
        { return; }

        boolean need_check = true;
        while (need_check)
        {
            need_check = false;
            int nLen = getVertNum();

            // With fewer than three vertices there is nothing left to shorten.
            if (nLen < 3)
            { return; }

            for (int i = 0; i < nLen - 1; i++)
            {
                long d = 0;
                Vertex pVert1 = getVertAt( i );
                d = pVert1._lenNext;

                // When _lenNext is not set, the direct distance to the next vertex is used
                // instead.
                if (d == 0)
                {
                    final Vertex pVert2 = getVertAt( i + 1 );
                    if (pVert2 != null)
                    { d = Vertex.findDist( pVert2, pVert1 ); }
                }

                // Lengths above 15000 are treated as unknown and skipped, like zero.
                d = (d > (2500 * 6)) ? 0 : d;

                if (d == 0)
                    continue;

                // Length relative to scale; for example, d = 3000 and scale 40 give 75, which is
                // short against the default 180.
                long l = d / scale;

                if (l >= _sts._shrtTH)
                { continue; }

                // After nLen drops by 2, i == nLen means i was the last segment (old nLen - 2).
                nLen -= 2;

                if (i == nLen)
                {
                    removeVertAt( nLen + 1 );
                }
                else
                    if (i == 0)
                    {
                        removeVertAt( 0 );
                    }
                    else
                    {
                        // Interior case: pVert0 is vertex i-1, pVert3 is vertex i+1, and pVert1 is
                        // reassigned to vertex i+2. Vertex i is dropped and vertex i+1 moves to
                        // the best corner between i-1 and i+2.
                        final Vertex pVert0 = pVert1._vert1;
                        final Vertex pVert3 = pVert1._vert2;
                        pVert1 = pVert3._vert2;
                        final int nFuncResult = findVert( pVert0._idxInStroke, pVert1._idxInStroke, _wrk );
                        final int score = _wrk.score;
                        final int score1 = _wrk.score1;
                        final int score2 = _wrk.score2;
                        final long dl1 = (long)(_wrk.dl1 * 1024);
                        final long dl2 = (long)(_wrk.dl2 * 1024);
                        final long dCos = (long)(_wrk.dCos * 1024);

                        if (nFuncResult >= pVert0._idxInStroke && nFuncResult <= pVert1._idxInStroke)
                        {
                            _vertexes.remove(i);

                            pVert3.setPos( _stroke, nFuncResult );
                            pVert3._score = score;
                            pVert3._cos = dCos;

                            Vertex.connect( pVert0, pVert3, score1, dl1 );
                            Vertex.connect( pVert3, pVert1, score2, dl2 );
                        }
                    }
                // Any hit restarts the scan, since the list and nLen have changed.
                need_check = true;
                break;
            }
        }
    }

    /**
     * Scores the polyline's corners. _angleScore is the square root of the mean, over the interior
     * vertices, of each corner's squared combined score, floored at MINANGLESCOR; _angleScore1 is
     * the sum of the score1 values from scoreAngle. A two-vertex shape is scored only by the
     * linearity of its one segment.
     */
    public void SHAPE_SetPolyScore()
    {
        int dSumScore = 0, dSumScore1 = 0;
        int dScore3, dScore2 = 0, dScore1;

        final int nVertNum = _vertexes.size();
        // Needs at least two vertices, since get(1) is read.
        if (nVertNum <= 2)
        {
            Vertex v1 = _vertexes.get(0);
            Vertex v2 = _vertexes.get(1);
            _angleScore = _stroke.linearApproximation( v1._idxInStroke, v2._idxInStroke );
            _angleScore1 = 0;
            return;
        }

        Vertex v1 = _vertexes.get(0);
        Vertex v2 = _vertexes.get(1);
        Vertex v3 = null;

        for (int i = 1; i < nVertNum - 1; i++)
        {
            v3 = _vertexes.get( i + 1 );

            // Cosine at v2 from the three stroke points, with segment lengths shifted down by 10,
            // stored times 1024.
            v2._cos = (long)(R2.findCos( _stroke._points, v1._idxInStroke * 2, v2._idxInStroke * 2, v3._idxInStroke * 2, v2._lenPrev >> 10, v2._lenNext >> 10 ) * 1024);
            int _score = _stroke.scoreAngle( v1._idxInStroke, v2._idxInStroke, v3._idxInStroke, _wrk );

            // Adds to any score already held by the vertex rather than replacing it.
            v2._score += _score;
            final int _score1 = _wrk.score1;

            if (i == 1)
            {
                dScore2 = _stroke.linearApproximation( v1._idxInStroke, v2._idxInStroke );
            }
            dScore3 = _stroke.linearApproximation( v2._idxInStroke, v3._idxInStroke );
            // weight the linearity of both adjacent segments by their length
            final int dScorePrev = (int)(dScore2 * R2.BSpline( LENGTH_TH1, LENGTH_TH2, LENGTH_CO1, LENGTH_CO2, (int)(_stroke.getLenBetween( v1._idxInStroke, v2._idxInStroke ) >> 10) )) / 100;
            dScore2 = (int)(dScore3 * R2.BSpline( LENGTH_TH1, LENGTH_TH2, LENGTH_CO1, LENGTH_CO2, (int)(_stroke.getLenBetween( v2._idxInStroke, v3._idxInStroke ) >> 10) )) / 100;

            dScore1 = _stroke.newScoreAngle( v1._idxInStroke, v2._idxInStroke, v3._idxInStroke );

            final int dMax = Math.max( dScore2, dScorePrev );
            int ddScore;
            // When both adjacent segments score low, the corner takes the larger of that score and
            // half the angle score.
            if (dMax <= 4)
            {
                ddScore = Math.max( dMax, dScore1 / 2 );
            }
            else if (dMax <= 0)
            {
                ddScore = dMax / 2;
            }
            else
            {
                // Otherwise the scores are blended; for example, dScore1 = 10 and dMax = 8 give
                // max(max(8, 5), min(9, 8)) = 8.
                ddScore =
                    (Math.max(
                        Math.max( (dScore1 - 2), ((3 * dMax) - 1) / 4 ),
                        Math.min( (dScore1 + dMax) / 2, Math.min( dScore1, dMax ) )
                    ));
            }

            int dSS = ddScore +
                (int)R2.BSpline(
                    SPEED_LOWER_TH,
                    SPEED_UPPER_TH,
                    SPEED_UPPER_FIRE,
                    SPEED_LOWER_FIRE,
                    _stroke.speedAngle( v1._idxInStroke, v2._idxInStroke, v3._idxInStroke )
                );

            // Squared and floored: dSS = 10 adds 140, and dSS = 15 adds 225.
            dSumScore += Math.max( dSS * dSS, MINANGLESCOR );
            dSumScore1 += _score1;
            final int nAnglTH = _sts._anglTH;

            v1 = v2;
            v2 = v3;
        }

        // Integer mean, then a truncated square root: squares 140 and 225 over two interior
        // vertices give 182, and sqrt(182) truncates to 13.
        _angleScore = (int)Math.sqrt( dSumScore / (nVertNum - 2) );
        _angleScore1 = dSumScore1;
    }

    // keeps answers sorted by penalty
    public boolean addAnswer(Answer pAnswer)
    {
        // A new answer goes before the first one with a strictly greater penalty, so answers with
        // equal penalties stay in arrival order.
        final int nShapes = _answers.size();
        int i = 0;
        for (i = 0; i < nShapes; i++)
        {
            if (_answers.get(i)._penalty > pAnswer._penalty)
            {
                _answers.add( i, pAnswer );
                return (true);
            }
        }
        _answers.add( pAnswer );
        return (true);
    }

    /**
     * Adds a stroke point and a new last vertex on it, linked to the previous last vertex, with
     * the new segment's length as its _lenPrev and the running total in _len. It returns false,
     * changing nothing, when the stroke rejects the point. If the list was empty, Math.max makes
     * the vertex its own neighbour.
     */
    public boolean addVertPoint(int x, int y)
    {
        if (_stroke.addPoint( x, y ) == false)
        { return (false); }

        final Vertex pVert = new Vertex();
        _vertexes.add( pVert );

        int n = _vertexes.size();
        pVert.setPos( _stroke, _stroke._nPoints - 1 );
        final Vertex pPrevVert = _vertexes.get(Math.max(n - 2, 0));
        pPrevVert._vert2 = pVert;
        pVert._vert1 = pPrevVert;
        final long dLen = _stroke.getLenBetween( _stroke._nPoints - 2, _stroke._nPoints - 1 );
        pVert._lenPrev = dLen;
        pPrevVert._lenNext = dLen;
        pVert._len = pPrevVert._len + dLen;
        return (true);
    }

    /**
     * Least-squares fit of a linear 2x2 map, with no translation, from the template stroke's
     * points to this shape's vertices. It stores the fitted template points in each vertex's
     * _appX/_appY and returns the RMS residual times 1024, or -1 when there is no fit. The
     * template needs exactly one point fewer than the vertex count; the last vertex is treated as
     * closing back onto the first. If mm is given, mm[0] gets the area mismatch.
     */
    public long affine(ShapeData data, long[] mm)
    {
        long avX2 = 0, avXY = 0, avY2 = 0, avXX1 = 0, avX1Y = 0, avXY1 = 0, avYY1 = 0;
        long X1, Y1, X, Y;
        final int nPoints = data._stroke._nPoints;
        final int nConn = getVertNum() - 1;

        if (nConn != nPoints)
        { return (-1); }

        int t = 0;
        final int[] pointsTo = data._stroke._points;
        Vertex pV1;

        for (int i = 0; i < nConn; i++, t += 2)
        {
            pV1 = getVertAt( i );

            X = pointsTo[t + 0];
            Y = pointsTo[t + 1];
            X1 = pV1._pntX;
            Y1 = pV1._pntY;

            avX2 += X * X;
            avXY += X * Y;
            avY2 += Y * Y;
            avXX1 += X * X1;
            avX1Y += X1 * Y;
            avXY1 += X * Y1;
            avYY1 += Y * Y1;
        }

        avX2 /= nConn;
        avXY /= nConn;
        avY2 /= nConn;
        avXX1 /= nConn;
        avX1Y /= nConn;
        avXY1 /= nConn;
        avYY1 /= nConn;

        final long m0, m1, m2, m3;
        // Try linear regression
        if (avX2 != 0 && avY2 != 0 && avXY != 0)
        {
            // The normal equations m0*avX2 + m1*avXY = avXX1 and m0*avXY + m1*avY2 = avX1Y are
            // each divided by a coefficient and subtracted, leaving m0 * a = c1 - c2; the same is
            // done for the other unknowns. A zero a or b means the system is singular.
            final long a = R2.DIV32(avX2, avXY) - R2.DIV32(avXY, avY2);
            final long b = R2.DIV32(avY2, avXY) - R2.DIV32(avXY, avX2);

            if (a == 0 || b == 0)
            { return (-1); }

            final long c1 = R2.DIV32(avXX1, avXY);
            final long c2 = R2.DIV32(avX1Y, avY2);
            m0 = R2.DIV32( (c1 - c2), a );
            m1 = R2.DIV32( R2.DIV32(avX1Y, avXY) - R2.DIV32(avXX1, avX2), b );
            m2 = R2.DIV32( R2.DIV32(avXY1, avXY) - R2.DIV32(avYY1, avY2), a );
            m3 = R2.DIV32( R2.DIV32(avYY1, avXY) - R2.DIV32(avXY1, avX2), b );
        }
        else
        {
            // With avXY at zero the equations separate, so each unknown is a single ratio; this
            // needs both variances nonzero.
            if (avXY != 0)
            { return (-1); }

            if (avX2 == 0 || avY2 == 0)
            { return (-1); }

            m0 = R2.DIV32(avXX1, avX2);
            m1 = R2.DIV32(avX1Y, avY2);
            m2 = R2.DIV32(avXY1, avX2);
            m3 = R2.DIV32(avYY1, avY2);
        }
        _matrix[0] = m0;
        _matrix[1] = m1;
        _matrix[2] = m2;
        _matrix[3] = m3;

        // prepare for approx error calculation
        long d = 0;
        t = 0;
        for (int i = 0; i < nConn; i++, t += 2)
        {
            pV1 = getVertAt( i );

            X = pointsTo[t + 0];
            Y = pointsTo[t + 1];

            final long _x = ((m1 * Y + m0 * X) >> 10);
            final long _y = ((Y * m3 + X * m2) >> 10);
            pV1._appX = (int)_x;
            pV1._appY = (int)_y;

            final long dx = pV1._pntX - _x;
            final long dy = pV1._pntY - _y;
            d += dy * dy + dx * dx;
        }

        // The closing vertex takes the first vertex's fitted point, so the fitted polygon is
        // closed.
        pV1 = getVertAt( getVertNum() - 1 );
        final Vertex pV0 = getVertAt( 0 );
        pV1._appX = pV0._appX;
        pV1._appY = pV0._appY;

        d /= nConn;
        boolean byt;
        // A small mean error is shifted up by 10 before the square root and the result shifted by
        // 5, for extra precision. Both paths give sqrt(mean) * 1024; for example, d = 100 becomes
        // 102400, whose root 320 shifted by 5 is 10240.
        if (d < Integer.MAX_VALUE)
        {
            d <<= 10;
            byt = true;
        }
        else
        {
            byt = false;
        }

        long fArg = (long)(Math.sqrt( (double)d ));
        fArg = (byt) ? (fArg << 5) : (fArg << 10);

        if (mm != null)
        {
            final int n = getVertNum();
            final int x = _stroke._BBox.centerX();
            final int y = _stroke._BBox.centerY();

            Vertex pp1 = getVertAt( n - 1 );
            long ar = 0;
            for (int i = 0; i < n; i++)
            {
                final Vertex pp2 = getVertAt( i );
                final long S = R2.vectProd2( x, y, pp1._appX, pp1._appY, pp1._appX, pp1._appY, pp2._appX, pp2._appY );
                ar += Math.abs( S );
                pp1 = pp2;
            }
            // Half the summed R2.vectProd2 values from the bounding-box centre, compared with the
            // stroke area: 900 against 1000 gives 921, then |1024 - 921| = 103, and 0 when the
            // areas are equal.
            mm[0] = (ar >> 1 << 10) / _stroke._Area;
            mm[0] = Math.abs( 1024 - mm[0] );
        }
        return (fArg);
    }

    // Check for self-intersection
    public boolean checkSelfCross()
    {
        // Returns true as soon as any two non-adjacent polyline segments cross strictly inside
        // both. Parameters of 1 or less, or 1024 or more, are ignored, so a first and last segment
        // that share a closing point do not count. Shapes with fewer than five vertices report no
        // crossing.
        int[] pPnt = {0, 0};
        long[] d = {0, 0};
        final int nVert = getVertNum();

        if (nVert < 5)
        { return (false); }

        int i, n;
        Vertex pVert1 = null, pVert2 = null, pVert3 = null, pVert4 = null;

        for (i = 0; i <= nVert - 3; i++)
        {
            pVert1 = getVertAt( i );
            pVert2 = getVertAt( i + 1 );

            for (n = i + 2; n <= nVert - 2; n++)
            {
                pVert3 = getVertAt( n );
                pVert4 = getVertAt( n + 1 );

                final boolean b = crossSegments( d, pPnt, pVert1._pntX, pVert1._pntY, pVert2._pntX, pVert2._pntY, pVert3._pntX, pVert3._pntY, pVert4._pntX, pVert4._pntY, false );
                if (b == false)
                { continue; }

                if (d[0] <= 1 || d[0] >= 1024 || d[1] <= 1 || d[1] >= 1024)
                { continue; }
                // cross!
                return (true);
            }
        }
        return (false);
    }

    /**
     * Brute force approach to find cross point of both stroke ends
     */
    public boolean closeEnds()
    {
        // Compares the first _k stroke points against the last _k (one third of the points, at
        // most 16) for the smallest getCrossDist. If the gap passes both tests, the stroke is cut
        // to that pair and the end vertex is placed on the start vertex. With 30 points, points
        // 0..9 are tried against points 20..29.
        final int nMaxN = 16;
        Vertex pVBeg = null, pVEnd = null;

        int k = -1, n = -1;
        if (_stroke._nPoints < 3)
        { return (false); }

        int _k = _stroke._nPoints / 3;
        _k = _k > nMaxN ? nMaxN : _k;
        long dCD = Long.MAX_VALUE, dCD1;

        for (int i = 0; i < _k; i++)
        {
            for (int m = _stroke._nPoints - 1; m >= _stroke._nPoints - _k; m--)
            {
                dCD1 = _stroke.getCrossDist( i, m );
                if (dCD > dCD1)
                {
                    k = i;
                    n = m;
                    dCD = dCD1;
                }
            }
        }
        final int scale = _stroke.getScale();
        final long clsTH0 = 10;
        // The gap must be at most four times _crosTH in absolute terms.
        final long c = (long)_sts._crosTH << 2;
        if (dCD > c)
        { return (false); }

        final long dCD_ = (dCD << 7) / scale;
        if (k == -1 || n == -1)
        { return (false); }

        // A gap above 10 is also rejected when, scaled as (dCD << 7) / scale, it exceeds 30. For
        // example, a gap of 20 fails at scale 64 (40) and passes at scale 128 (20).
        if (dCD > clsTH0 && dCD_ > (CROS_TH_DEF * 3) / 2)
        { return (false); }

        pVBeg = getVertAt( 0 );
        pVEnd = getVertAt( getVertNum() - 1 );

        if (k > pVBeg._idxInStroke)
        {
            if (!removePartP( k, true ))
            { return (false); }
        }
        if (n < pVEnd._idxInStroke)
        {
            // After the leading cut, stroke indices have dropped by k, so old point n is now point
            // n - k.
            if (!removePartP( n - k, false ))
            { return (false); }
        }
        pVBeg = getVertAt( 0 );
        pVEnd = getVertAt( getVertNum() - 1 );
        // The end vertex takes the start vertex's coordinates so that the outline closes exactly.
        pVEnd._pntX = pVBeg._pntX;
        pVEnd._pntY = pVBeg._pntY;
        bClosed = true;
        return (true);
    }

    /**
     * Connects the ends of a single polyline if its end segments meet
     */
    public boolean closeEndsPoly()
    {
        // Tests whether the first and last segments of an open polyline meet well enough to close
        // it, then leaves the cut to closeEnds. The first segment is taken reversed, from vertex 1
        // to vertex 0, so both parameters equal 1024 at the end points. Parallel end segments make
        // it return false.
        Vertex pV1 = null, pV2 = null, pVBeg = null, pVEnd = null;
        long[] fArg = new long[2];
        int[] pPnt = new int[2];

        if (_nStrkIdx >= MAX_STROKES_IN_SHAPE)
        { return (false); }

        final int nMaxJoin = _sts._joinTH;
        final int nVertNum = getVertNum();
        if (nVertNum < 4)
        { return (false); }

        pVBeg = getVertAt( 1 );
        pVEnd = getVertAt( 0 );
        final long dLen1 = getAjacentDist( 0 );
        pV1 = getVertAt( nVertNum - 2 );
        pV2 = getVertAt( nVertNum - 1 );
        final long dLen2 = getAjacentDist( nVertNum - 2 );
        if (pVBeg == null || pVEnd == null || pV1 == null || pV2 == null)
        {
            return (false);
        }
        // 1<-0 , 2<-1
        if (!crossSegments( fArg, pPnt, pVBeg._pntX, pVBeg._pntY, pVEnd._pntX, pVEnd._pntY, pV1._pntX, pV1._pntY, pV2._pntX, pV2._pntY, false ))
        { return (false); }

        final long dAngle = R2.vectAngle( pVBeg, pVEnd, dLen1, pV1, pV2, dLen2 );
        // Only when R2.vectAngle exceeds -990 are the crossing parameters checked: both must be
        // non-negative. When the angle is between -256 and 256 the scaled squared gap must be at
        // most 256; otherwise both parameters must lie in 600..1374, that is 424/1024 short of or
        // 350/1024 past each end.
        if (dAngle > -990)
        {
            if (fArg[0] < 0 || fArg[1] < 0)
            { return (false); }

            if (dAngle > -256 && dAngle < 256)
            {
                long d0 = R2.getDist2( pVEnd, pV2 );
                final int scale = _stroke.getScale();
                final long sq = scale * scale;
                // A zero scale is replaced by 1 so the division stays defined.
                final long d1 = (sq == 0) ? 1 : sq;
                d0 = R2.DIV32( d0, d1 );

                if (d0 > 256)
                { return (false); }
            }
            else if (fArg[0] > 1374 || fArg[0] < 600 || fArg[1] > 1374 || fArg[1] < 600)
            {
                return (false);
            }
        }

        return closeEnds();
    }

    /**
     * Copies pFrom into pTo, giving pTo its own vertex and stroke copies relinked in order, while
     * _sts is shared. Answers, _matrix and _wrk are not copied. Vertices are appended to pTo's
     * list, so pTo should start empty, as it does in createCopy. It returns false when a vertex or
     * stroke copy fails.
     */
    public boolean copy(Shape pTo, Shape pFrom)
    {
        Vertex pVLast = null;
        int nVrtxNum = 0, i = 0;
        pTo._sts = pFrom._sts;
        pTo._shapeID = pFrom._shapeID;
        pTo._subType = pFrom._subType;
        pTo._shapeName = pFrom._shapeName;
        pTo._shapeScore = pFrom._shapeScore;
        pTo._angleScore = pFrom._angleScore;
        pTo._angleScore1 = pFrom._angleScore1;
        pTo._shapeArea = pFrom._shapeArea;
        pTo._nStrkIdx = pFrom._nStrkIdx;
        for (i = 0; i < pFrom._nStrkIdx; i++)
        {
            pTo._strIDs[i] = pFrom._strIDs[i];
        }
        pVLast = null;
        for (nVrtxNum = pFrom.getVertNum(), i = 0; i < nVrtxNum; i++)
        {
            final Vertex pVrtx = pFrom._vertexes.get(i);
            final Vertex pVert = pVrtx.createCopy();
            if (pVert == null)
            { return (false); }

            // The first copy gets a null _vert1, and each later copy links to the one before it.
            pVert._vert1 = pVLast;
            if (pVLast != null)
            {
                pVLast._vert2 = pVert;
            }
            pTo._vertexes.add( pVert );
            pVLast = pVert;
        }
        if (pFrom._stroke != null)
        {
            pTo._stroke = pFrom._stroke.createCopy();
            if (pTo._stroke == null)
            { return (false); }
        }
        pTo._shapeScale = pFrom._shapeScale;
        pTo._shiftX = pFrom._shiftX;
        pTo._shiftY = pFrom._shiftY;
        pTo.bClosed = pFrom.bClosed;
        pTo._bFinished = pFrom._bFinished;
        pTo._bClockWise = pFrom._bClockWise;
        pTo._bInverted = pFrom._bInverted;
        return true;
    }

    public Shape createCopy()
    {
        // Returns null if any part of the copy failed.
        final Shape pCopyShape = new Shape();

        if (!copy( pCopyShape, this ))
            return (null);
        return (pCopyShape);
    }

    /**
     * Recover original vertex coordinates from the shape scale and offset.
     */
    public void deNormalize()
    {
        // Maps both the vertex points and the fitted points back as x * _shapeScale >> 10 plus the
        // saved shift, then resets the scale to 1 and the shifts to 0. A second call would
        // therefore apply x * 1 >> 10 and divide the coordinates by 1024.
        long x, y;
        int i;

        for (i = 0; i < getVertNum(); i++)
        {
            final Vertex pV = getVertAt( i );
            x = pV._pntX;
            y = pV._pntY;
            x *= _shapeScale;
            x >>= 10;
            x += _shiftX;
            y *= _shapeScale;
            y >>= 10;
            y += _shiftY;

            pV._pntX = (int)(x);
            pV._pntY = (int)(y);

            x = pV._appX;
            y = pV._appY;
            x *= _shapeScale;
            x >>= 10;
            x += _shiftX;
            y *= _shapeScale;
            y >>= 10;
            y += _shiftY;

            pV._appX = (int)(x);
            pV._appY = (int)(y);
        }
        _shapeScale = 1;
        _shiftX = 0;
        _shiftY = 0;
    }

    /**
     * Recursively finds and adds all intermediate vertexes between two vertexes
     * @param pVrt0 - start of arc
     * @param pVrt1 - end of arc
     */
    public boolean findAllVerts(Vertex pVrt0, Vertex pVrt1)
    {
        // Recursively fills the vertices strictly between pVrt0 and pVrt1. A span that scores as a
        // segment below _segmTH, with point density under LENGTH_TH2 * 30, is connected directly.
        // Otherwise the best corner is added if its combined score is below _polyTH; failing that,
        // the span is split at its middle point and both halves are processed. Vertices are
        // appended in stroke order because the left half finishes before the midpoint is added.
        int nLen = -1;
        double[] dd = {0};
        int nLen01 = 0;
        final Settings sts = _sts;
        final int timu1 = sts._segmTH;
        final int timu2 = sts._polyTH;
        int index = _stroke.isSegment( pVrt0._idxInStroke, pVrt1._idxInStroke, dd );
        long d = (long)(dd[0] * 1024);
        long dPntDens = _stroke.getLenBetween( pVrt0._idxInStroke, pVrt1._idxInStroke ) / (((long)_stroke._arcDistResult) + 1);
        // A negative isSegment result aborts without adding anything.
        if (index < 0)
        { return (false); }

        if (index < timu1 && dPntDens < LENGTH_TH2 * 30)
        {
            Vertex.connect( pVrt0, pVrt1, index, d );
            return (true);
        }

        Vertex pVrt2 = new Vertex();
        int score, score1, score2;
        long dlen1, dlen2, dcos;
        nLen = findVert( pVrt0._idxInStroke, pVrt1._idxInStroke, _wrk );
        score = _wrk.score;
        score1 = _wrk.score1;
        score2 = _wrk.score2;
        dlen1 = (long)(_wrk.dl1 * 1024);
        dlen2 = (long)(_wrk.dl2 * 1024);
        dcos = (long)(_wrk.dCos * 1024);
        if (nLen > pVrt0._idxInStroke && nLen < pVrt1._idxInStroke && score + score1 + score2 < timu2)
        {
            pVrt2.setPos( _stroke, nLen );

            pVrt2._score = score;
            pVrt2._cos = dcos;

            Vertex.connect( pVrt0, pVrt2, score1, dlen1 );
            Vertex.connect( pVrt2, pVrt1, score2, dlen2 );

            _vertexes.add( pVrt2 );
        }
        else
        {
            // split the arc in the middle and process both halves
            nLen01 = (pVrt0._idxInStroke + pVrt1._idxInStroke) >> 1;
            pVrt2.setPos( _stroke, nLen01 );
            // A score of -1 marks a midpoint split rather than a detected corner.
            pVrt2._score = -1;
            if (!findAllVerts( pVrt0, pVrt2 ))
            { return (false); }
            _vertexes.add( pVrt2 );
            if (!findAllVerts( pVrt2, pVrt1 ))
            {
                _vertexes.remove( pVrt2 );
                return (false);
            }
        }
        return (true);
    }

    public boolean findDent()
    {
        // Walks the closed outline and finds the first vertex whose turn goes against the winding
        // in _bClockWise. It returns true if that turn's getAngleScale is at least 68; otherwise
        // it removes the vertex and rescans. It returns false once four or fewer vertices remain
        // or no reverse turn is found.
        int k, n;
        for (;;)
        {
            n = getVertNum();

            if (n <= 4)
            { return (false); }

            boolean bFound = false;
            for (k = 1; k < n; k++)
            {
                Vertex pV1, pV2, pV3;

                // For the last vertex the next neighbour wraps to vertex 1, treating vertex 0 and
                // the last vertex as the same closing point.
                int j = (k == n - 1) ? (1) : (k + 1);
                pV1 = getVertAt( k - 1 );
                pV2 = getVertAt( k );
                pV3 = getVertAt( j );

                final int x1 = pV1._pntX;
                final int y1 = pV1._pntY;
                final int x2 = pV2._pntX;
                final int y2 = pV2._pntY;
                final int x3 = pV3._pntX;
                final int y3 = pV3._pntY;

                long vpV = R2.vectProd2( x1, y1, x2, y2, x2, y2, x3, y3 );

                if ((_bClockWise && vpV < 0) ||
                    (!_bClockWise && vpV > 0))
                {
                    final long dAngle = getAngleScale( k - 1, k, j );
                    if (dAngle >= 68)
                    {
                        return true;
                    }

                    removeVertAt( k );
                    bFound = true;
                    break;
                }
            }
            if (!bFound)
            { return (false); }
        }
    }

    public boolean findPolyline()
    {
        // Builds the vertex list for the stroke. An empty stroke sets _shapeScore to 100 and
        // fails. One point gives one vertex, two points give one directly connected segment, and
        // more points use recursive splitting followed by filtering, short-segment removal and
        // scoring when more than two vertices result.
        final int nPntNum = _stroke._nPoints;
        Vertex pV0 = null, pV1 = null;

        if (nPntNum < 1)
        {
            _shapeScore = 100;
            return (false);
        }

        pV0 = new Vertex();
        pV0.setPos( _stroke, 0 );
        _vertexes.add( pV0 );
        // one point case
        if (nPntNum == 1)
        { return (true); }

        pV1 = new Vertex();
        pV1.setPos( _stroke, _stroke._nPoints - 1 );

        // Do recursive approximation
        if (nPntNum > 2)
        {
            // The end vertex is added afterwards either way, so the list runs from the start
            // vertex through the found vertices to the end vertex.
            findAllVerts( pV0, pV1 );
        }
        else
        {
            Vertex.connect( pV0, pV1, 0, _stroke.getLenAt( 1 ) );
        }

        _vertexes.add( pV1 );

        if (_vertexes.size() > 2)
        {
            SHAPE_FilterVerts();
            SHAPE_RemoveShorts();
            SHAPE_SetPolyScore();
        }

        return (true);
    }

    /**
     * Finds best vertex between stroke points nPnt1 and nPnt2
     * and stores calculated errors in wrk
     */
    public int findVert(int nPnt1, int nPnt2, FindVertResult wrk)
    {
        // The stroke picks the corner index and fills the angle fields of wrk; the arc errors of
        // the two halves are stored as score1 and score2.
        int index = _stroke.findVert( nPnt1, nPnt2, wrk );
        wrk.score1 = (int)_stroke.getArcError0( nPnt1, index );
        wrk.score2 = (int)_stroke.getArcError0( index, nPnt2 );
        _stroke.estimateAngle( nPnt1, index, nPnt2, wrk );
        return (index);
    }

    /**
     * Return distance between adjacent vertexes
     */
    public long getAjacentDist(int n)
    {
        // Length of the segment from vertex n to the next one, as held in _lenNext.
        final Vertex pVert = _vertexes.get(n);
        return (pVert._lenNext);
    }

    public long getAngleScale(int n1, int n2, int n3)
    {
        // Grows with both segment lengths and with the cosine between the two arms. A straight
        // pass-through (cosine -1024) gives 0 and a full fold-back gives the most. The result is
        // divided by scale << 10 and halved. It is 0 for a zero scale, for either arm below 3072,
        // or for a zero norm.
        final int sc = _stroke.getScale();
        long dScale = (long)sc;

        dScale = dScale << 10;
        if (dScale == 0)
        { return (0); }

        final Vertex pV1 = getVertAt( n1 );
        final Vertex pV2 = getVertAt( n2 );
        final Vertex pV3 = getVertAt( n3 );

        long dLen1 = R2.getShifted( R2.getDist( pV1, pV2 ) );
        long dLen2 = R2.getShifted( R2.getDist( pV3, pV2 ) );
        // ignore short segments
        if (dLen1 < 3072 || dLen2 < 3072)
        {
            return (0);
        }

        final int x1 = pV1._pntX;
        final int x2 = pV2._pntX;
        final int y1 = pV1._pntY;
        final int y2 = pV2._pntY;
        final long dx3 = pV3._pntX - x2;
        final long dy3 = pV3._pntY - y2;

        // Both lengths are shifted down by 5 before multiplying, and the numerator uses the same
        // shift, to keep the products within a long.
        final long dNorm = (dLen1 >> 5) * (dLen2 >> 5);
        long dCos = ((y1 - y2) * dy3 + dx3 * (x1 - x2)) << 10;

        if (dNorm == 0)
        { return (0); }

        return R2.DIV32( ((dLen1 + dLen2) >> 5) * ((R2.DIV32( dCos, dNorm ) + 1024) >> 5), dScale ) >> 1;
    }

    // returns maximum approximation error, mm[0] gets maximum arc error
    public long getAppArcError(long[] mm)
    {
        // Over all segments, returns the largest error between the fitted chord (_app points) and
        // the stroke between the two vertices, and puts the largest plain arc error in mm[0]; both
        // are converted with R2.getShifted.
        double dd = 0, dmax_err = 0, dmax_arc = 0;
        double d2 = 0;
        final int nVert = getVertNum();
        Vertex pV1, pV2;
        for (int i = 0; i < nVert - 1; i++)
        {
            pV1 = getVertAt( i );
            pV2 = getVertAt( i + 1 );
            dd = _stroke.getArcError( pV1._appX, pV1._appY, pV2._appX, pV2._appY, pV1._idxInStroke, pV2._idxInStroke );
            d2 = _stroke._arcMaxErrResult;
            if (dmax_err < dd)
            {
                dmax_err = dd;
            }
            if (dmax_arc < d2)
            {
                dmax_arc = d2;
            }
        }
        if (mm != null)
        {
            mm[0] = R2.getShifted( dmax_arc );
        }
        return R2.getShifted( dmax_err );
    }

    public int getSegmIdx(int n)
    {
        Vertex pV1 = null, pV2 = null;
        // Returns the first segment whose stroke range n1..n2 includes n, so a point shared by two
        // segments belongs to the earlier one; -1 when none matches or a link is missing.
        final int nLen = _vertexes.size();
        for (int i = 0; i < nLen - 1; i++)
        {
            pV1 = _vertexes.get(i);
            if (pV1 == null)
            { return (-1); }

            pV2 = pV1._vert2;
            if (pV2 == null)
            { return (-1); }

            int n1, n2;
            n1 = pV1._idxInStroke;
            n2 = pV2._idxInStroke;
            if (n >= n1 && n <= n2)
            {
                return (i);
            }
        }
        return (-1);
    }

    public Answer getShapeAnswerAt(int n)
    {
        // n must be a valid index, since ArrayList.get throws otherwise. The stored answer stays
        // in place and only loses its new-answer flag, while the caller gets a prepared copy
        // carrying the stroke scale.
        final Answer pAnswer = _answers.get(n);
        if (pAnswer == null)
        { return (null); }

        // return copy
        final Answer pCopy = pAnswer.createCopy();

        pCopy._shapeScale = _stroke.getScale();
        if (!pCopy.prepareAnswer( _shapeScale ))
        { return (null); }
        pAnswer._bNewAnswer = false;

        return (pCopy);
    }

    public Vertex getVertAt(int numVert)
    {
        return (_vertexes.get(numVert));
    }

    public int getVertNum()
    {
        return (_vertexes.size());
    }

    /**
     * Inserts a vertex at stroke point nPnt and returns its index, or -1
     */
    public int insertVertAt(int nPnt)
    {
        // Splits the segment containing stroke point nPnt with a new vertex there and rebuilds
        // both halves' arc errors and lengths; returns the new index, or -1. If nPnt already holds
        // a vertex, a second vertex is placed on the same point.
        final int nFound = getSegmIdx( nPnt );
        if (nFound == -1)
        { return (-1); }

        final Vertex pVrt1 = _vertexes.get(nFound);
        final Vertex pVrt2 = _vertexes.get(nFound + 1);

        final Vertex pVrxNew = new Vertex();

        _vertexes.add( nFound + 1, pVrxNew );

        pVrxNew.setPos( _stroke, nPnt );

        final int n1 = (int)_stroke.getArcError0( pVrt1._idxInStroke, nPnt );
        final long d1 = R2.getShifted( _stroke._arcDistResult );
        final int n2 = (int)_stroke.getArcError0( nPnt, pVrt2._idxInStroke );
        final long d2 = R2.getShifted( _stroke._arcDistResult );
        Vertex.connect( pVrt1, pVrxNew, n1, d1 );
        Vertex.connect( pVrxNew, pVrt2, n2, d2 );

        return (nFound + 1);
    }

    // (!) inversion is absolute, to restore back apply twice

    /**
     * Inverts shape path, vertexes, answers, etc... to be consistent
     *
     */
    public void invert()
    {
        // Reverses the vertex list by swapping ends inward, maps each stroke index i to nPoints -
        // 1 - i (10 points: 3 becomes 6), and inverts each vertex, each answer and then the
        // stroke. The indices are mapped before _stroke.invert runs.
        int i = 0;
        final int nVrtNum = _vertexes.size();

        for (i = 0; i < (nVrtNum >> 1); i++)
        {
            int n = nVrtNum - 1;

            final Vertex pVrt1 = _vertexes.get(i);
            final Vertex pVrt2 = _vertexes.get(n - i);

            pVrt1._idxInStroke = _stroke._nPoints - 1 - pVrt1._idxInStroke;
            pVrt2._idxInStroke = _stroke._nPoints - 1 - pVrt2._idxInStroke;

            pVrt1.invert();
            pVrt2.invert();

            _vertexes.remove( n - i );
            _vertexes.add( n - i, pVrt1 );
            _vertexes.remove( i );
            _vertexes.add( i, pVrt2 );
        }
        // With an odd count the middle vertex keeps its place but still needs its index mapped and
        // its own inversion.
        if ((nVrtNum % 2) == 1)
        {
            final Vertex pVrt = _vertexes.get(i);
            pVrt._idxInStroke = _stroke._nPoints - 1 - pVrt._idxInStroke;
            pVrt.invert();
        }

        final int len = _answers.size();
        for (i = 0; i < len; i++)
        {
            final Answer pAnswer = _answers.get(i);
            pAnswer.invert( _stroke._nPoints );
        }
        _stroke.invert();
        _bInverted = !_bInverted;
    }

    public boolean isPoint()
    {
        // A stroke whose scale is under POINT_TH_DEF counts as a dot.
        return ((_stroke.getScale() < POINT_TH_DEF));
    }

    public void normTHs()
    {
        // Sets the poly and segment thresholds from the stroke scale: clamped below S0 and above
        // S1, and linear between with truncation. For example, scale 80 gives _polyTH 48*7/96 + 5
        // = 8 and _segmTH 48*5/96 + 5 = 7. The values are written into the shared _sts.
        final int scale = _stroke.getScale();

        if (scale < S0)
        {
            _sts._polyTH = P0;
            _sts._segmTH = P0;
        }
        else
            if (scale > S1)
            {
                _sts._polyTH = P1;
                _sts._segmTH = P1NEW;
            }
            else
            {
                _sts._polyTH = ((scale - S0) * (P1 - P0)) / (S1 - S0) + P0;
                _sts._segmTH = ((scale - S0) * (P1NEW - P0)) / (S1 - S0) + P0;
            }
    }

    public void normalize()
    {
        // Centres the vertices on the mean of all but the last vertex, which is taken as the
        // closing repeat of the first, and divides by the stroke scale. Each coordinate becomes (p
        // << 10 - mean) / scale; for example, x = 300 with avX1 = 204800 and scale 64 gives 1600.
        // Segment lengths are divided by the scale and shifted up by 10, and the stroke gets the
        // same transform.
        int i;
        final int nVertNum = getVertNum();
        final int nConnNum = nVertNum - 1;
        long avX = 0, avY = 0;
        final long avX1, avY1;
        long[] pPntsNew = new long[nVertNum * 2];

        for (i = 0; i < nConnNum; i++)
        {
            final Vertex pV = getVertAt( i );
            avX += pV._pntX;
            avY += pV._pntY;
        }
        avX1 = R2.DIV32( avX, nConnNum );
        avY1 = R2.DIV32( avY, nConnNum );

        _shiftX = (int)(avX1 >> 10);
        _shiftY = (int)(avY1 >> 10);

        int n = 0;
        for (i = 0; i < nVertNum; i++)
        {
            final Vertex pV = getVertAt( i );
            pPntsNew[n++] = ((long)pV._pntX << 10) - avX1;
            pPntsNew[n++] = ((long)pV._pntY << 10) - avY1;
        }

        _shapeScale = _stroke.getScale();

        n = 0;
        for (i = 0; i < nVertNum; i++)
        {
            final Vertex pV = getVertAt( i );

            // normalize by translation
            pV._pntX = (int)(pPntsNew[n++] / _shapeScale);
            pV._pntY = (int)(pPntsNew[n++] / _shapeScale);

            pV._lenPrev /= _shapeScale;
            pV._lenPrev = (pV._lenPrev << 10);
            pV._lenNext /= _shapeScale;
            pV._lenNext = (pV._lenNext << 10);
        }

        _stroke.normalize( _shapeScale, avX1, avY1 );
    }

    // for closed shapes
    public boolean polyBegEndMerge(long[] pCos)
    {
        // Merges the closing point of a closed outline into a straight run. If the first and last
        // vertices are no farther apart than vertices 1 and n-2, and the first and last segments
        // point the same way (cosine within 64 of 1024), vertex 0 is removed and the last vertex
        // moves onto vertex 1. pCos gets the cosine when the check reaches it.
        boolean bPath = false;
        final int nVertNum = getVertNum();
        if (nVertNum <= 4)
        { return (false); }

        final Vertex pVBeg1 = getVertAt( 0 );
        final Vertex pVBeg2 = getVertAt( 1 );
        final Vertex pVEnd2 = getVertAt( nVertNum - 2 );
        final Vertex pVEnd1 = getVertAt( nVertNum - 1 );

        if (pVBeg1 == null || pVBeg2 == null || pVEnd2 == null || pVEnd1 == null)
        { return (false); }

        // check for merging potential
        long d1 = R2.getDist2( pVBeg1, pVEnd1 ), d2 = R2.getDist2( pVBeg2, pVEnd2 );
        if (d1 > d2)
        { return (false); }

        long dx1, dy1, dx2, dy2;

        // Both direction vectors point forward along the path (vertex 0 to 1, and n-2 to n-1), so
        // a straight run through the closing point gives a cosine near 1024.
        dx1 = pVBeg2._pntX - pVBeg1._pntX;
        dy1 = pVBeg2._pntY - pVBeg1._pntY;
        dx2 = pVEnd1._pntX - pVEnd2._pntX;
        dy2 = pVEnd1._pntY - pVEnd2._pntY;
        d1 = Vertex.findDist( pVBeg2, pVBeg1 ) >> 5;
        d2 = Vertex.findDist( pVEnd1, pVEnd2 ) >> 5;

        if (d1 * d2 == 0)
        { return (false); }
        long d = (dx1 * dx2 + dy1 * dy2) << 10;
        d = R2.DIV32( d, d1 * d2 );

        if (pCos != null)
        { pCos[0] = d; }
        // For example, a cosine of 1000 leaves 24, under 64, so the ends merge.
        if ((1024 - d) < 8 * 8)
        {
            pVEnd1._pntX = pVBeg2._pntX;
            pVEnd1._pntY = pVBeg2._pntY;
            removeVertAt( 0 );
            bPath = true;
        }
        return (bPath);
    }

    /**
     * Removes less important vertexes to reduce their number to given lim
     *
     */
    public int reduceVertexes(int lim)
    {
        // Removes one vertex at a time until at most lim remain or no candidate is left, and
        // returns a sum built from the removed vertices. The last vertex is never considered, and
        // a _cos of 2048 also excludes a vertex. On equal cosines the later vertex wins because of
        // <=. Each removed vertex with _score below 50 adds (cos + 1024) >> 2; for example, cos
        // -900 adds 31.
        int s = 0;

        while (true)
        {
            final int nLen = getVertNum();

            if (nLen <= lim)
            { return (s); }

            int d0 = -999999;
            Vertex bestVert = null;

            // pick the vertex with the smallest cosine
            for (int i = 0; i < nLen - 1; i++)
            {
                final Vertex pVrt = getVertAt( i );
                final int d1 = (int)pVrt._cos;
                if (d1 == 2048)
                { continue; }

                if (d0 <= -d1)
                {
                    d0 = -d1;
                    bestVert = pVrt;
                }
            }

            if (bestVert == null)
            { return (s); }

            if (bestVert._score < 50)
            {
                s += (int)((bestVert._cos + 1024) >> 2);
            }
            removeVert( bestVert );
        }
    }

    // removes and returns the first answer with the given shape id
    public Answer removeAnswer(int n)
    {
        Answer pAnsw = null;
        int i = 0;
        // Returns null when no answer has that id; only the first match is removed.
        final int nLen = _answers.size();

        for (i = 0; i < nLen; i++)
        {
            final Answer pTmp = _answers.get(i);
            if (pTmp._shapeID != n)
            { continue; }

            pAnsw = pTmp;
            _answers.remove( i );
            break;
        }
        return (pAnsw);
    }

    /**
     * Inserts a vertex at stroke point nPort and cuts the shape there
     *
     */
    public boolean removePartP(int nPort, boolean bAddPort)
    {
        // Fails without cutting when no segment contains nPort.
        int nIndex = insertVertAt( nPort );

        if (nIndex == -1)
        { return (false); }

        return removePartV( nIndex, bAddPort );
    }

    // Cuts the shape at vertex nIndex: the leading part if 'bAddPort' is true,
    // the trailing part otherwise. The vertex itself is kept.
    public boolean removePartV(int nIndex, boolean bAddPort)
    {
        // The bAddPort branch shifts stroke points n4 onward to the front and rebases _pLen to 0
        // there. For example, with _pLen[5] = 400 and n4 = 5, a length of 450 at point 6 becomes
        // 50 at point 1. The other branch simply shortens the stroke to end at n4. Either way the
        // bounding box is rebuilt.
        final int len = _vertexes.size();
        final Stroke pStrk = _stroke;
        final Vertex pVert = _vertexes.get(nIndex);
        final int n4 = pVert._idxInStroke;

        if (bAddPort)
        {
            // check for extreme case
            if (nIndex == 0 && n4 == 0)
            { return (true); }

            // Nothing to cut when the vertex is already the first one on point 0.
            int c = n4 * 2;
            final long scale = pStrk._pLen[n4 + 0];
            int n3 = 0;
            for (int i = n4; i < pStrk._nPoints; i++)
            {
                pStrk._points[n3 * 2 + 0] = pStrk._points[c + 0];
                pStrk._points[n3 * 2 + 1] = pStrk._points[c + 1];
                pStrk._pLen[n3] = pStrk._pLen[i] - scale;
                c += 2;
                n3++;
            }
            pStrk._nPoints = pStrk._nPoints - n4;
            for (int i = 0; i < nIndex; i++)
            {
                _vertexes.remove( 0 );
            }

            final int nLeft = len - nIndex;
            // The loop starts at 1 because index 0 is now pVert itself. pVert's index and length
            // are reset only after the loop, since the loop subtracts them from the others.
            for (int i = 1; i < nLeft; i++)
            {
                final Vertex pVertCurr = _vertexes.get(i);
                pVertCurr._idxInStroke = (pVertCurr._idxInStroke - pVert._idxInStroke);
                pVertCurr._len = (pVertCurr._len - pVert._len);
            }

            pVert._vert1 = null;
            pVert._idxInStroke = 0;
            pVert._lenPrev = 0;
            pVert._len = 0;
            pVert._score1 = 0;
        }
        else
        {
            // check for nothing to cut
            if (nIndex == len - 1 && n4 == pStrk._nPoints - 1)
            { return (true); }

            // The vertex becomes the last one: later vertices are dropped and its forward link and
            // length are cleared.
            pStrk._nPoints = n4 + 1;
            for (int i = nIndex + 1; i < len; i++)
            {
                _vertexes.remove( nIndex + 1 );
            }
            pVert._vert2 = null;
            pVert._lenNext = 0;
            pVert._score1 = 0;
        }

        pStrk.updateBBox();
        return (true);
    }

    /**
     * Removes short end segments that break off from the shape direction
     */
    public void removeSplinters()
    {
        // Head: the first vertex is dropped when the first segment has zero length, or when it is
        // under 128, the cosine at vertex 1 exceeds 1000 in magnitude and the next segment is over
        // three times longer.
        Vertex pV1 = null;
        long d1;
        int nVLen = _vertexes.size();
        if (nVLen < 3)
        { return; }

        pV1 = _vertexes.get(1);
        if (pV1 == null)
        { return; }

        d1 = pV1._lenPrev;
        if (d1 == 0)
        {
            removeVertAt( 0 );
        }
        else
        {
            if (d1 == 0)
            {
                pV1._lenPrev = 1;
            }
            d1 = pV1._lenPrev;
            if (d1 < 128)
            {
                if (Math.abs( pV1._cos ) > 1000)
                {
                    if ((double)pV1._lenNext / d1 > 3.0)
                    {
                        removeVertAt( 0 );
                    }
                }
            }
        }
        nVLen = _vertexes.size();
        if (nVLen < 3)
        { return; }

        pV1 = _vertexes.get(nVLen - 2);
        if (pV1 == null)
        { return; }

        // Tail: the last vertex is dropped when the last segment has zero length, or when the
        // cosine at vertex n-2 exceeds 1000 in magnitude and the summed R2.BSpline terms, over the
        // length ratio and the last length, come to 108 or less.
        d1 = pV1._lenNext;
        if (d1 == 0)
        {
            removeVertAt( nVLen - 1 );
        }
        else
        {
            final double d = R2.BSpline( 3, 13, 100, 0, pV1._lenPrev / d1 )
                    + R2.BSpline( 13500, 30000, 0, 100, pV1._lenNext );
            if (Math.abs( pV1._cos ) > 1000 && d <= 108.0)
            {
                removeVertAt( nVLen - 1 );
            }
        }
    }

    /**
     * Removes a vertex from the shape and reconnects its neighbours
     */
    public boolean removeVert(Vertex pVert)
    {
        // Relinks the neighbours around pVert. An interior removal gives the new joined segment
        // its arc error as the score on both sides and its arc length from _arcDistResult.
        // Removing an end vertex clears the neighbour's link, length and score on that side. The
        // list removal is by identity, and the result is always true.
        Vertex pV1 = pVert._vert1;
        Vertex pV2 = pVert._vert2;

        if (pV1 != null && pV2 != null)
        {
            pV1._vert2 = pV2;
            pV2._vert1 = pV1;
            final int d = (int)_stroke.getArcError0( pV1._idxInStroke, pV2._idxInStroke );
            pV2._score1 = d;
            pV1._score2 = d;

            final long dist = R2.getShifted( _stroke._arcDistResult );
            pV2._lenPrev = dist;
            pV1._lenNext = dist;
        }
        else
            if (pV1 != null)
            {
                pV1._vert2 = null;
                pV1._lenNext = 0;
                pV1._score2 = 0;
            }
            else
                if (pV2 != null)
                {
                    pV2._vert1 = null;
                    pV2._lenPrev = 0;
                    pV2._score1 = 0;
                }
        _vertexes.remove( pVert );
        return (true);
    }

    /**
     * Removes the vertex at index n
     */
    public boolean removeVertAt(int n)
    {
        // An index past the end gives false; a negative index makes ArrayList.get throw.
        if (n >= _vertexes.size())
        { return (false); }

        final Vertex pV = _vertexes.get(n);
        return (removeVert( pV ));
    }

    public void setClock()
    {
        // Sums R2.vectProd2 from the bounding-box centre over each edge of the closed outline,
        // starting with the edge from the last vertex to the first. _shapeArea is half the
        // absolute sum and _bClockWise is true when the sum is positive. Fewer than three vertices
        // leaves everything unchanged.
        int i;

        final int nVerts = getVertNum();
        if (nVerts < 3)
        { return; }

        int xc = _stroke._BBox.centerX();
        int yc = _stroke._BBox.centerY();
        int nP1x = 0, nP1y = 0;
        int nP2x = 0, nP2y = 0;
        int nP3x = 0, nP3y = 0;
        int nP4x = 0, nP4y = 0;
        long dVpS = 0, dVpS1 = 0;
        final Vertex pVrx1 = getVertAt( nVerts - 1 );
        Vertex pVrx2;
        nP1x = xc;
        nP1y = yc;
        nP2x = pVrx1._pntX;
        nP2y = pVrx1._pntY;

        for (i = 0; i < nVerts; i++)
        {
            pVrx2 = getVertAt( i );

            nP3x = nP2x;
            nP3y = nP2y;
            nP4x = pVrx2._pntX;
            nP4y = pVrx2._pntY;
            dVpS = R2.vectProd2( nP1x, nP1y, nP2x, nP2y, nP3x, nP3y, nP4x, nP4y );
            dVpS1 += dVpS;

            nP2x = pVrx2._pntX;
            nP2y = pVrx2._pntY;
        }

        _shapeArea = (dVpS1 > 0) ? dVpS1 : -dVpS1;
        _shapeArea = _shapeArea >> 1;
        _stroke.updateArea();
        _bClockWise = (dVpS1 > 0);
    }

    /**
     * Places nSegmNum vertexes evenly by length along the stroke
     *
     */
    public boolean setUniform(int nSegmNum)
    {
        Vertex pVBeg, pVEnd;
        int i, nLen, k, n;
        // Replaces the vertices with nSegmNum vertices spaced evenly by cumulative length; for
        // example, 5 vertices on a stroke of length 1000 are 250 apart. Each intermediate vertex
        // is interpolated between points k-1 and k and records k as its index. nSegmNum must be at
        // least 2, and a zero-length stroke segment at a split point returns false with the list
        // half built.
        long x, y, dd = 0, dPlen, dLenUn;
        nLen = getVertNum();
        _vertexes.clear();
        nLen = _stroke._nPoints;
        pVBeg = new Vertex();

        _vertexes.add( pVBeg );

        pVBeg.setPos( _stroke, 0 );
        // prepare for new vertex search
        dPlen = _stroke._pLen[nLen - 1];
        dLenUn = (dPlen / (nSegmNum - 1));
        dd = 0;
        // n tracks the coordinate offset of point k (2 * k) and advances with k.
        n = 2;
        k = 1;
        for (i = 1; i < nSegmNum - 1; i++)
        {
            dd += dLenUn;

            while ((k < nLen && _stroke._pLen[k] < dd))
            {
                k++;
                n += 2;
            }
            if (k >= nLen)
            {
                break;
            }

            final long dd1AfterIdx = _stroke._pLen[k] - _stroke._pLen[k - 1];
            if (dd1AfterIdx == 0)
            { return (false); }

            // x is the fraction of the way from point k-1 to point k, with y = 1024 - x as its
            // complement, so the 10-bit shift below blends the two points.
            x = R2.DIV32( dd - _stroke._pLen[k - 1], dd1AfterIdx );
            y = 1024 - x;

            final Vertex pVrx = new Vertex();
            pVrx._idxInStroke = k;
            pVrx._vert1 = pVBeg;
            pVBeg._vert2 = pVrx;

            pVrx._pntX = (int)(((_stroke._points[n - 2]) * y + _stroke._points[n] * x) >> 10);
            pVrx._pntY = (int)(((_stroke._points[n - 1]) * y + _stroke._points[n + 1] * x) >> 10);
            _vertexes.add( pVrx );
            pVBeg = pVrx;
        }

        pVEnd = new Vertex();
        pVEnd._idxInStroke = nLen - 1;
        pVEnd._vert1 = pVBeg;
        pVBeg._vert2 = pVEnd;
        pVEnd._pntX = _stroke._points[(nLen - 1) * 2];
        pVEnd._pntY = _stroke._points[(nLen - 1) * 2 + 1];
        _vertexes.add( pVEnd );
        return (true);
    }

    /**
     * Copy vertex points from array to this object's vertexes
     * Array is assumed to be the same length as object's vertex array
     *
     */
    public void setVertPts(int[] pVPts, int nPtNum, boolean bApp)
    {
        int i = 0;

        // Takes two ints per vertex in list order, writing the fitted points when bApp is true and
        // the stroke points otherwise.
        for (Vertex pVV : _vertexes)
        {
            final Vertex pV = pVV;
            if (bApp)
            {
                pV._appX = pVPts[i++];
                pV._appY = pVPts[i++];
            }
            else
            {
                pV._pntX = pVPts[i++];
                pV._pntY = pVPts[i++];
            }
        }
    }

    /**
     * Returns true without changing the shape.
     */
    public boolean prepareOutput(boolean bAprox)
    {
        return (true);
    }
}
