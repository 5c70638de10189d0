/*
 * Represents a closed polygon built for fast hit testing. The constructor joins each point to the
 * one before it, and the last point back to the first. It files every edge into horizontal bands
 * BUCKET_HEIGHT tall, so a query only scans the edges in the bands that a y value falls in. Static
 * factories build the point list for a rectangle, a circle, or the outline swept from one circle
 * to the next. containsPoint runs an even-odd ray test against one band, and intersectsLineSegment
 * returns the edge crossings of a line as sorted fractions along it.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.util.FloatArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SegmentedPath {

    public static final String TAG = "SegmentedPath";
    public static final boolean DEBUG = false;

    /**
     * Height in y units of each band; band k covers y from _lowestVerticalOffset + 10k up to, but
     * not including, the next multiple of 10.
     */
    public static final float BUCKET_HEIGHT = 10.0f;


    /**
     * One slot per band, null until an edge reaches it; each holds edges as four consecutive
     * floats, start (the end with the lower x) first.
     */
    public FloatArray[] _segmentBuckets;
    /**
     * Top of band 0, which is the bounding-box top rounded down to a multiple of BUCKET_HEIGHT;
     * every band index is measured from it.
     */
    public float _lowestVerticalOffset;
    public PURectF _boundingRect;

    public float _bucketsData[];

    /**
     * Scratch holder reused for every edge in the constructor; start is the endpoint with the
     * smaller x.
     */
    public class LineSegment {
        public PUPointF start;
        public PUPointF end;
    }

    /**
     * Requires a non-empty list, because the first edge runs from the last point to the first; a
     * single point gives one zero-length edge.
     */
    public SegmentedPath(List<PUPointF> pts) {

        float minX = 100000.0f,
                maxX = 0.0f,
                minY = 100000.0f,
                maxY = 0.0f;

        for (int i = 0; i < pts.size(); i++) {
            PUPointF pt = pts.get(i);
            if (pt.x  < minX)
                minX = pt.x;
            if (pt.x > maxX)
                maxX = pt.x;
            if (pt.y < minY)
                minY = pt.y;
            if (pt.y > maxY)
                maxY = pt.y;
        }

        _boundingRect = new PURectF(minX, minY, maxX, maxY);

        // Example: top 23 and bottom 57 give a lowest offset of 20 and a greatest offset of
        // floor(58/10)*10 = 50, so 5 - 2 + 1 = 4 bands, indices 0 to 3. The +1 never moves the
        // greatest offset below the bottom's own band, so that band is always included.
        _lowestVerticalOffset = (float)Math.floor(_boundingRect.top / BUCKET_HEIGHT) * BUCKET_HEIGHT;
        float greatestVerticalOffset = (float)Math.floor((_boundingRect.top + _boundingRect.height() + 1.0f) / BUCKET_HEIGHT) * BUCKET_HEIGHT;

        int segmentBucketsNum = (int)(greatestVerticalOffset / BUCKET_HEIGHT - _lowestVerticalOffset / BUCKET_HEIGHT + 1.0f);

        _segmentBuckets = new FloatArray[segmentBucketsNum];

        // Starting from the last point closes the polygon: the first edge joins it to the first
        // point.
        PUPointF prevPt = pts.get(pts.size() - 1);

        LineSegment segment = new LineSegment();
        for (int i = 0; i < pts.size(); i++) {
            PUPointF pt = pts.get(i);
            // Ordering by x lets containsPoint treat x0 as the left end; on equal x the previous
            // point becomes start.
            if (pt.x < prevPt.x) {
                segment.start = pt;
                segment.end = prevPt;
            }
            else {
                segment.start = prevPt;
                segment.end = pt;
            }

            float segmentMinY, segmentMaxY;

            if (segment.start.y < segment.end.y) {
                segmentMinY = segment.start.y;
                segmentMaxY = segment.end.y;
            }
            else {
                segmentMinY = segment.end.y;
                segmentMaxY = segment.start.y;
            }

            // Example: an edge spanning y 27 to 41 with a lowest offset of 20 gives a first index
            // of (20-20)/10 = 0 and a last index of (40-20)/10 = 2, so it is stored in three
            // bands.
            float firstSegmentBucketOffset = (float)Math.floor(segmentMinY / BUCKET_HEIGHT) * BUCKET_HEIGHT;
            int firstSegmentBucketIndex = (int)((firstSegmentBucketOffset - _lowestVerticalOffset) / BUCKET_HEIGHT);
            int lastSegmentBucketOffset = (int) (Math.floor(segmentMaxY / BUCKET_HEIGHT) * BUCKET_HEIGHT);
            int lastSegmentBucketIndex = (int)((lastSegmentBucketOffset - _lowestVerticalOffset) / BUCKET_HEIGHT);

            // Indices are clamped into the array so rounding cannot index outside it; the log
            // records when that happens.
            if (firstSegmentBucketIndex < 0) {
                Logger.v("SegmentedPath constructor: firstSegmentBucketIndex < 0;  minY=" + segmentMinY + " firstSegmentBucketOffset=" + firstSegmentBucketOffset + " firstSegmentBucketIndex=" + firstSegmentBucketIndex);
                firstSegmentBucketIndex = 0;
            }

            if (lastSegmentBucketIndex >= _segmentBuckets.length) {
                Logger.v("SegmentedPath constructor: lastSegmentBucketIndex >= _segmentBuckets.length;  maxY=" + segmentMaxY + " _lowestVerticalOffset=" + _lowestVerticalOffset + " lastSegmentBucketOffset=" + lastSegmentBucketOffset);
                lastSegmentBucketIndex = _segmentBuckets.length - 1;
            }

            // An edge is copied into every band its y range touches, so a query on any one band
            // sees all edges crossing it.
            for (int j = firstSegmentBucketIndex; j <= lastSegmentBucketIndex; j++)
            {
                if (_segmentBuckets[j] == null) {
                    _segmentBuckets[j] = new FloatArray(100, 100);
                }
                _segmentBuckets[j].put(segment.start.x, segment.start.y, segment.end.x, segment.end.y);
            }

            prevPt = pt;
        }

    }


    /**
     * Corners go top-left, bottom-left, bottom-right, top-right; the constructor closes the fourth
     * edge back to the first corner.
     */
    public static SegmentedPath segmentedPathFromRect(PURectF r)
    {
        List<PUPointF> pts = new ArrayList<PUPointF>();
        pts.add(new PUPointF(r.left, r.top));
        pts.add(new PUPointF(r.left, r.bottom));
        pts.add(new PUPointF(r.right, r.bottom));
        pts.add(new PUPointF(r.right, r.top));

        return new SegmentedPath(pts);

    }

    /**
     * Returns null for a null list or for one with fewer than two points, instead of building a
     * path.
     */
    public static SegmentedPath segmentedPathFromPathPoints(List<PUPointF> pathPoints)
    {
        if (pathPoints != null && pathPoints.size() >= 2) {
            return new SegmentedPath(pathPoints);
        }
        return null;
    }

    /**
     * Rotates the vector (radius, 0) about the origin by delta = 2π/radius each step and offsets
     * it by the centre, giving about one point per unit of radius. Example: radius 20 gives delta
     * ≈ 0.314 rad and 20 points covering the full turn. A radius below 1 adds no points, which the
     * constructor cannot accept.
     */
    public static SegmentedPath segmentedPathForCircleWithCenter(float cx, float cy, float radius)
    {
        List<PUPointF> circlePoints = new ArrayList<PUPointF>();

        double x = radius;
        double y = 0.0;

        double delta = 2.0 * Math.PI / radius;
        double c = Math.cos(delta);
        double s = Math.sin(delta);

        for (int i = 0; i < radius; i++) {

            circlePoints.add(new PUPointF((float)x + cx, (float)y + cy));

            // 2D rotation by delta; x1 holds the new x so that the old x is still available to
            // compute y.
            double x1 = c * x - s * y;

            y = x * s + y * c;
            x = x1;
        }

        return new SegmentedPath(circlePoints);
    }

    // create segments of one stroke to compose a circle
    public static SegmentedPath segmentedPathForSubsequentCircle(float xpos, float ypos, float lastCircleRadius, float currentCircleCenterX, float currentCircleCenterY, float currentCircleRadius) {

        // Builds the outline swept from the previous circle, centred at (xpos, ypos) with
        // lastCircleRadius, to the current one. It takes the two points of the previous circle
        // that lie perpendicular to the travel direction, then half of the current circle from one
        // side to the other. The constructor closes the polygon back to the first point.
        List<PUPointF> pts = new ArrayList<PUPointF>();

        float dx = currentCircleCenterX - xpos;
        float dy = currentCircleCenterY - ypos;
        float distance = (float)Math.sqrt(dx*dx + dy*dy);

        // Centres closer than half a unit give no usable direction, so null is returned instead of
        // a shape.
        if (distance < 0.5) {
            return null;
        }

        // Unit vector perpendicular to the travel direction (dx, dy), turned a quarter turn.
        float om_x = -dy / distance;
        float om_y = dx / distance;

        // About one arc point per two units of radius, with at least one. 180 / numberOfSteps is
        // integer division: radius 15 gives 7 steps of 25 degrees, so the arc points sit at 0 to
        // 150 degrees, and the point added after the loop supplies the opposite side.
        int numberOfSteps = Math.max((int) (currentCircleRadius / 2.0f), 1);

        float angleStep = 180 / numberOfSteps;

        pts.add(new PUPointF(xpos - lastCircleRadius * om_x, ypos - lastCircleRadius * om_y));

        pts.add(new PUPointF(xpos + lastCircleRadius * om_x, ypos + lastCircleRadius * om_y));


        Matrix matrix = new Matrix();
        // Each mapPoints call rotates p in place by -angleStep about the current centre.
        matrix.preRotate(-angleStep, currentCircleCenterX, currentCircleCenterY);

        float[] p = new float[] {currentCircleCenterX + currentCircleRadius * om_x, currentCircleCenterY + currentCircleRadius * om_y};

        for (int i = 0; i < numberOfSteps; i++) {

            pts.add(new PUPointF(p[0], p[1]));

            matrix.mapPoints(p);
        }

        pts.add(new PUPointF(currentCircleCenterX - currentCircleRadius * om_x, currentCircleCenterY - currentCircleRadius * om_y));

        return new SegmentedPath(pts);
    }

    public boolean containsPoint(PointF pt)
    {
        return containsPoint(pt.x, pt.y);
    }

    /**
     * Even-odd test along a ray towards +x: each stored edge in the point's band that the ray
     * crosses flips isInside. Every edge overlapping a band was filed in it, so that band alone is
     * enough.
     */
    public boolean containsPoint(float x, float y) {

        if (!_boundingRect.contains(x, y))
            return false;

        int segmentBucketIndex = (int) (((float) Math.floor(y / BUCKET_HEIGHT) * BUCKET_HEIGHT - _lowestVerticalOffset) / BUCKET_HEIGHT);

        // A band with no edges cannot be crossed, so the point is treated as outside.
        if (segmentBucketIndex < 0 || segmentBucketIndex >= _segmentBuckets.length || _segmentBuckets[segmentBucketIndex] == null)
            return false;

        FloatArray bucketData = _segmentBuckets[segmentBucketIndex];
        boolean isInside = false;
        final int bucketDataSize = bucketData.size();
        for (int i = 0; i < bucketDataSize; i += 4) {
            float x0 = bucketData.get(i), y0 = bucketData.get(i + 1);
            float x1 = bucketData.get(i + 2), y1 = bucketData.get(i + 3);
            // The half-open range y0 <= y < y1 counts a shared vertex once. A horizontal edge (y0
            // == y1) never matches, which also avoids dividing by zero.
            if (y0 < y1) {
                if (y >= y0 && y < y1) {
                    // x0 <= x1 holds by construction, so x < x0 means the whole edge lies to the
                    // right of the point; otherwise the point must lie left of the edge's x at
                    // this y. Example: edge (0,0)-(10,20) at y 10 has x 5 there, so x 3 toggles
                    // and x 7 does not.
                    if (x < x0 || (x <= x1 && x < (x1 - x0) * ((y - y0) / (y1 - y0)) + x0)) {
                        isInside = !isInside;
                    }
                }
            }
            else {
                if (y >= y1 && y < y0) {
                    if (x < x0 || (x <= x1 && x < (x1 - x0) * ((y - y0) / (y1 - y0)) + x0)) {
                        isInside = !isInside;
                    }
                }
            }
        }
        return isInside;
    }


    public PURectF getBoundingRect() {
        return _boundingRect;
    }


    /**
     * An intersection point that remembers the edge it lies on, so crossings can be compared by
     * edge and classified as hitting an edge endpoint.
     */
    public class CrossPoint extends PUPointF {

        public float _segm_startX, _segm_startY, _segm_endX, _segm_endY;

        public boolean _bOnEdge = false;
        public boolean _bOnStartEdge = false;

        public CrossPoint(PUPointF p, float segm_startPointX, float segm_startPointY, float segm_endPointX, float segm_endPointY) {

            x = p.x;
            y = p.y;

            _segm_startX = segm_startPointX;
            _segm_startY = segm_startPointY;

            _segm_endX = segm_endPointX;
            _segm_endY = segm_endPointY;

            // is cross point lying on segment edge?
            float distToSegmStartPoint = Math.abs(_segm_startX - x) + Math.abs(_segm_startY - y);
            float distToSegmEndPoint = Math.abs(_segm_endX - x) + Math.abs(_segm_endY - y);

            double eps = 2.0e-4;

            // Within 2e-4 (sum of x and y distance) of an endpoint counts as lying on that
            // endpoint; _bOnStartEdge records which endpoint is nearer.
            if (Math.min(distToSegmStartPoint, distToSegmEndPoint) < eps) {
                _bOnEdge = true;
                _bOnStartEdge = distToSegmStartPoint < distToSegmEndPoint;
            }
        }

        /**
         * Exact comparison: the same edge filed in several bands yields identical coordinates.
         */
        public boolean isSameSegment(CrossPoint cp) {
            return _segm_startX == cp._segm_startX && _segm_startY == cp._segm_startY && _segm_endX == cp._segm_endX && _segm_endY == cp._segm_endY;
        }

        // returns true if both cross points lie on the edges of their segments at the same place
        // and the far ends of both segments are on the same side of the line (x1, y1) - (x2, y2)
        public boolean isTouch(CrossPoint cp, float x1, float y1, float x2, float y2) {

            if (_bOnEdge && cp._bOnEdge && equals(cp, 1.0e-3f)) {

                double a, b, c, d;

                // a and b are the cross products of the line direction (f, g) with each segment's
                // far endpoint; their signs give the side of the line.
                double f = x2 - x1;
                double g = y2 - y1;

                if (_bOnStartEdge)
                    a = f * (_segm_endY - y1) - g * (_segm_endX - x1);
                else
                    a = f * (_segm_startY - y1) - g * (_segm_startX - x1);

                if (cp._bOnStartEdge)
                    b = f * (cp._segm_endY - y1) - g * (cp._segm_endX - x1);
                else
                    b = f * (cp._segm_startY - y1) - g * (cp._segm_startX - x1);

                // Only a strictly positive value counts as one side, so a far end lying exactly on
                // the line is grouped with the negative side.
                c = a > 0.0 ? 1.0 : 0.0;
                d = b > 0.0 ? 1.0 : 0.0;


                return c == d;
            }

            return false;
        }

    }

    // 0 <= distances[i] <= 1
    // distances.length must be 2*n, where n is max expected number of segment crosses
    public int intersectsLineSegment(PUPointF lineStartPt, PUPointF lineEndPt, double[] distances) {

        // Returns the number of distinct crossings between the line and the polygon's edges. Their
        // positions, as fractions of the line, are written into distances in ascending order.
        float lineLowestY, lineHighestY;

        lineLowestY = Math.min(lineStartPt.y, lineEndPt.y);
        lineHighestY = Math.max(lineStartPt.y, lineEndPt.y);

        // A line lying wholly above or below the bounding box cannot cross any edge.
        if (lineLowestY > _boundingRect.bottom || lineHighestY < _boundingRect.top) {
            return 0;
        }

        // Clamping to the box keeps the band indices between 0 and the last band.
        if (lineLowestY < _boundingRect.top)
            lineLowestY = _boundingRect.top;
        if (lineHighestY > _boundingRect.bottom)
            lineHighestY = _boundingRect.bottom;

        int firstBucketIndex = segmentBucketIndexForYValue(lineLowestY);
        int lastBucketIndex = segmentBucketIndexForYValue(lineHighestY);

        ArrayList<CrossPoint> crossPoints = new ArrayList<>();

        PUPointF cp = new PUPointF();

        for (int i = firstBucketIndex; i <= lastBucketIndex; i++) {
            FloatArray segments = _segmentBuckets[i];

            if (segments == null)
                continue;

            final int segmentsSize = segments.size();
            for (int j = 0; j < segmentsSize; j += 4) {

                float segmStartX = segments.get(j + 0),
                        segmStartY = segments.get(j + 1),
                        segmEndX = segments.get(j + 2),
                        segmEndY = segments.get(j + 3);

                if (PUPointF.getCrossPoint(lineStartPt.x, lineStartPt.y, lineEndPt.x, lineEndPt.y, segmStartX, segmStartY, segmEndX, segmEndY, cp, true)) {

                    CrossPoint crp = new CrossPoint(cp, segmStartX, segmStartY, segmEndX, segmEndY);

                    // An edge filed in several bands is seen once per band, and a crossing at a
                    // shared vertex shows up on both of its edges; both cases are dropped as
                    // duplicates.
                    boolean bSkipPoint = false;
                    for (CrossPoint prevCp: crossPoints) {
                        if (prevCp.isSameSegment(crp) || prevCp.equals(crp, 1.0e-4f)) {
                            bSkipPoint = true;
                            break;
                        }
                    }

                    if (!bSkipPoint) {
                        // add cross point to array
                        crossPoints.add(crp);
                    }
                }
            }
        }

        int crossPointsSize = 0;

        if (distances != null && crossPoints.size() > 0) {

            // With too many crossings for the array, pairs are removed from the middle of the
            // list, in the order they were found band by band. Example: six crossings and length 4
            // remove the fourth, then the third, keeping the first two and the last two.
            while (crossPoints.size() > distances.length) {
                crossPoints.remove(crossPoints.size() / 2);
                crossPoints.remove(crossPoints.size() / 2);
            }

            // Fraction along the line, measured by x unless the line is vertical, in which case by
            // y. Example: line (0,0)-(100,0) crossing an edge at x 25 gives 0.25.
            if (lineStartPt.x != lineEndPt.x) {
                for (PointF p: crossPoints) {
                    distances[crossPointsSize++] = Math.abs((p.x - lineStartPt.x) / (lineEndPt.x - lineStartPt.x));
                    if (crossPointsSize == distances.length)
                        break;
                }
            }
            else {
                for (PointF p: crossPoints) {
                    distances[crossPointsSize++] = Math.abs((p.y - lineStartPt.y) / (lineEndPt.y - lineStartPt.y));
                    if (crossPointsSize == distances.length)
                        break;
                }
            }

            // Sorted so that callers get crossings in order from the line's start.
            Arrays.sort(distances, 0, crossPointsSize);
        }

        // With no crossings, distances[0] is reset to 0, so a non-null distances must have at
        // least one slot.
        if (distances != null && crossPointsSize == 0)
            distances[0] = 0.0;

        return crossPointsSize;
    }

    /**
     * Same band arithmetic as the constructor. Example: with a lowest offset of 20, y 57 gives (50
     * - 20)/10 = 3; a y above the box gives a negative index.
     */
    public int segmentBucketIndexForYValue(float y) {
        return (int)(((float)Math.floor(y / BUCKET_HEIGHT) * BUCKET_HEIGHT - _lowestVerticalOffset) / BUCKET_HEIGHT);
    }

    /**
     * Start of the band after the one holding y: y 23 gives 30, and y 30 gives 40.
     */
    public float roundUpBucketBaseFromYValue(float y) {
        return (float)(Math.floor(y / BUCKET_HEIGHT) * BUCKET_HEIGHT) + BUCKET_HEIGHT;
    }

}
