/*
 * Holds one pen stroke as interleaved integer x, y coordinates plus a parallel array of cumulative
 * path lengths, and computes geometric measures over index ranges of it for shape recognition. The
 * data constructor, addPoint and append build the arrays; invert, normalize and copy rewrite them;
 * the measuring methods (chord distances, arc errors, angle and speed scores, vertex search) read
 * _points and _pLen by point index. Most measures treat _pLen as fixed point with ten fractional
 * bits, as the constructor produces it, so 1024 means one coordinate unit. _BBox is kept by the
 * constructor, addPoint, copy, normalize and updateBBox, and _Area by copy, normalize and
 * updateArea; append and invert leave both as they were.
 */
package com.evernote.eninkcontrol.reco;

public class Stroke implements RiteConstants
{
    /**
     * Same values as the squared-distance limits written as literals in speedAngle.
     */
    public static final int STROKE_SPEED_TH1 = 20;
    public static final int STROKE_SPEED_TH2 = 900;
    public static final int STROKE_SPEED_TH3 = 900;
    /**
     * Same value as the penalty newScoreAngle adds when the orientation at the vertex reverses.
     */
    public static final int FIREDIFFORIENT = 14;
    /**
     * Chord length and largest point deviation left by the last getArcError call; both are reset
     * to zero at its start.
     */
    public double _arcDistResult;
    public double _arcMaxErrResult;
    /**
     * Area measure filled by updateArea and rescaled by normalize, which forces it to at least 1.
     */
    public long _Area;
    public BRect _BBox = new BRect();
    public int _id;
    /**
     * Cumulative path length at each point, 0 at the first; the constructor stores it multiplied
     * by 1024, so a step of 5 units adds 5120.
     */
    public long[] _pLen;
    /**
     * Point i sits at indices 2i and 2i+1. The constructor sizes the array for every input point
     * but drops repeats, so it can be longer than 2 * _nPoints and only that prefix is meaningful.
     */
    public int[] _points;
    public int _nPoints;
    
    // Reads count (x, y) pairs from data starting at offset; a positive shift scales each
    // coordinate by (value << shift) >> 10. Repeated points are skipped.
    public Stroke(final int count, final int[] data, final int offset, final long shift) {
        // Empty input leaves both arrays null and _nPoints zero, which later makes addPoint return
        // false.
        if (count == 0 || data == null) {
            return;
        }
        final int size = count * 2;
        this._pLen = new long[count];
        this._points = new int[size];
        final int limit = size + offset;
        int x;
        int y;
        if (shift > 0L) {
            // Example: value 100 with shift 12 gives 409600 >> 10 = 400, while a shift of 10 keeps
            // values unchanged; the long cast keeps the shift from overflowing int before the
            // right shift.
            x = (int)((long)data[offset] << (int)shift >> 10);
            y = (int)((long)data[offset + 1] << (int)shift >> 10);
        }
        else {
            x = data[offset];
            y = data[offset + 1];
        }
        int read = offset + 2;
        // The first point seeds the box and gets path length 0.
        this._BBox.set(x, y, x, y);
        this._points[0] = x;
        this._points[1] = y;
        this._nPoints = 1;
        this._pLen[0] = 0L;
        int length = 0;
        int write = 2;
        while (read < limit) {
            int px;
            int py;
            if (shift > 0L) {
                px = (int)((long)data[read] << (int)shift >> 10);
                py = (int)((long)data[read + 1] << (int)shift >> 10);
            }
            else {
                px = data[read];
                py = data[read + 1];
            }
            read += 2;
            // Compared with the last stored point, not the last input point, so any run of
            // identical points collapses to one.
            final int absX = Math.abs(this._points[write - 2] - px);
            final int absY = Math.abs(this._points[write - 1] - py);
            final int dist2 = absY * absY + absX * absX;
            if (dist2 == 0) {
                continue;
            }
            this._points[write++] = px;
            this._points[write++] = py;
            this._BBox.union(px, py);
            // sqrt(dist2 << 10) is 32 times the step length and << 5 makes it 1024 times; a (3, 4)
            // step gives sqrt(25600) = 160, then 5120. Truncation happens before the shift, so
            // fractions below 1/32 unit are lost.
            length += (int)Math.sqrt(dist2 << 10) << 5;
            this._pLen[this._nPoints++] = length;
        }
    }
    
    public Stroke() {
    }
    
    public boolean addPoint(final int x, final int y) {
        // Needs arrays from the data constructor; the no-argument constructor leaves them null,
        // and then the point is refused.
        final int[] oldPoints = this._points;
        if (oldPoints == null || this._pLen == null) {
            return false;
        }
        final int count = this._nPoints + 1;
        // Both arrays are reallocated one slot larger on each call, so adding n points one at a
        // time copies on the order of n squared values.
        final int[] points = new int[count * 2];
        final long[] lengths = new long[count];
        System.arraycopy(oldPoints, 0, points, 0, this._nPoints * 2);
        points[this._nPoints * 2] = x;
        points[this._nPoints * 2 + 1] = y;
        this._BBox.union(x, y);
        System.arraycopy(this._pLen, 0, lengths, 0, this._nPoints);
        // Read before _nPoints changes; this assumes at least one point is already stored.
        final long lastLength = this._pLen[this._nPoints - 1];
        this._nPoints = count;
        this._points = points;
        // The new step runs from the previous last point (count - 2) to the new one (count - 1)
        // and is added to the running total.
        final long step = R2.getDistL(points, count - 2, count - 1);
        lengths[this._nPoints - 1] = lastLength + step;
        this._pLen = lengths;
        return true;
    }
    
    // Joins the other stroke to this one, in front of it when prepend is set, behind it otherwise.
    public boolean append(final Stroke other, final boolean prepend) {
        // other is only read; this stroke takes the combined arrays. Neither _BBox nor _Area is
        // updated here.
        final int otherCount = other._nPoints;
        final int total = this._nPoints + otherCount;
        final int[] points = new int[total * 2];
        final long[] lengths = new long[total];
        int k = 0;
        long baseLength = 0L;
        if (prepend) {
            if (other._points != null) {
                System.arraycopy(other._points, 0, points, 0, otherCount * 2);
            }
            if (this._points != null) {
                System.arraycopy(this._points, 0, points, other._nPoints * 2, this._nPoints * 2);
            }
            // The gap from other's last point to this stroke's first point is counted as path, so
            // both strokes must hold at least one point here.
            final int lastOffset = (other._nPoints - 1) * 2;
            final double gap = R2.getDist(other._points[lastOffset], other._points[lastOffset + 1], this._points[0], this._points[1]);
            if (other._pLen != null) {
                System.arraycopy(other._pLen, 0, lengths, 0, other._nPoints);
                baseLength = other._pLen[other._nPoints - 1];
            }
            if (this._pLen != null) {
                final int shift = other._nPoints;
                for (; k < this._nPoints; k++) {
                    // This stroke's lengths are moved up by other's final length plus 1024 times
                    // the gap, so the sequence keeps rising across the join.
                    lengths[k + shift] = (long)(1024.0 * gap + (this._pLen[k] + baseLength));
                }
            }
        }
        else {
            if (this._points != null) {
                System.arraycopy(this._points, 0, points, 0, this._nPoints * 2);
            }
            if (other._points != null) {
                System.arraycopy(other._points, 0, points, this._nPoints * 2, other._nPoints * 2);
            }
            // Behind mode keeps this stroke's points first; the gap runs from its last point to
            // other's first point.
            final int lastOffset = (this._nPoints - 1) * 2;
            final double gap = R2.getDistL(this._points[lastOffset], this._points[lastOffset + 1], other._points[0], other._points[1]);
            if (this._pLen != null) {
                System.arraycopy(this._pLen, 0, lengths, 0, this._nPoints);
                baseLength = this._pLen[this._nPoints - 1];
            }
            if (other._pLen != null) {
                final int shift = this._nPoints;
                for (; k < other._nPoints; k++) {
                    // other's lengths are moved up by this stroke's final length plus the getDistL
                    // gap.
                    lengths[k + shift] = (long)(other._pLen[k] + baseLength + gap);
                }
            }
        }
        this._nPoints = total;
        this._points = points;
        this._pLen = lengths;
        return true;
    }
    
    /**
     * Works on the two arguments, not on this. target and source must be different objects: target
     * is cleared first, so the same object in both places ends up empty.
     */
    public boolean copy(final Stroke target, final Stroke source) {
        target._nPoints = 0;
        target._points = null;
        target._pLen = null;
        target._BBox.setEmpty();
        // An empty source leaves target with null arrays and an empty box; target's _Area is not
        // changed in that case.
        if (source._nPoints == 0) {
            return true;
        }
        final int size = source._nPoints * 2;
        target._pLen = new long[source._nPoints];
        target._points = new int[size];
        // The new arrays are sized to exactly _nPoints, so any unused tail of source's arrays is
        // dropped; _id and the arc results are not copied.
        System.arraycopy(source._points, 0, target._points, 0, size);
        System.arraycopy(source._pLen, 0, target._pLen, 0, source._nPoints);
        target._nPoints = source._nPoints;
        target._Area = source._Area;
        target._BBox.set(source._BBox);
        return true;
    }
    
    /**
     * copy returns true on every path, so this never returns null.
     */
    public Stroke createCopy() {
        final Stroke stroke = new Stroke();
        if (this.copy(stroke, this)) {
            return stroke;
        }
        return null;
    }
    
    public double estimateAngle(final int first, final int middle, final int last, final Shape.FindVertResult result) {
        return estimateAngle(this._points, first, middle, last, result);
    }
    
    /**
     * Looks in from..to for the point where getAngleFunc is smallest, meaning both sides are
     * closest to straight, and reports in result how far that sum exceeds the straight-line value.
     */
    public int findVert(final int from, final int to, final Shape.FindVertResult result) {
        int best = -1;
        long bestValue = Long.MAX_VALUE;
        // coarse search over every second point, refined below with the neighbours
        for (int k = from; k <= to; k += 2) {
            final long value = this.getAngleFunc(k, from, to);
            if (bestValue > value) {
                best = k;
                bestValue = value;
            }
        }
        // Only neighbours strictly inside from+1..to-1 are tried. The left one is compared first,
        // then the right one against whichever won, so the right neighbour is chosen only if
        // strictly better than both.
        final int lowLimit = from + 1;
        int vertex;
        if (best > lowLimit) {
            vertex = best - 1;
            final long value = this.getAngleFunc(vertex, from, to);
            if (bestValue > value) {
                bestValue = value;
            }
            else {
                vertex = best;
            }
        }
        else {
            vertex = best;
        }
        final int highLimit = to - 1;
        if (best < highLimit) {
            best++;
            final long value = this.getAngleFunc(best, from, to);
            if (bestValue > value) {
                vertex = best;
                bestValue = value;
            }
        }
        // 2048 is the sum for two straight sides (1024 each), so excess measures bending; score is
        // excess / 32, e.g. 2560 gives 512, then 16.
        final long excess = bestValue > 2048L ? bestValue - 2048L : 0L;
        if (result != null) {
            result.score = (int)(excess << 5 >> 10);
        }
        // A minimum on or next to either end is not accepted, and the midpoint index is returned
        // instead, e.g. from 10 and to 30 give 20.
        if (vertex > lowLimit && vertex < highLimit) {
            return vertex;
        }
        return (from + to) / 2;
    }
    
    /**
     * For each side of the vertex, divides the squared path length by the squared chord length.
     * With the constructor's 1024-scaled lengths each ratio is 1024 for a straight side and grows
     * as the side bends: path 10 over chord 5 gives (10240 squared >> 10) / 25 = 4096.
     */
    public long getAngleFunc(final int vertex, final int from, final int to) {
        final long distBefore = this.getDist2(from, vertex);
        final long distAfter = this.getDist2(vertex, to);
        final long lenBefore = this._pLen[vertex] - this._pLen[from];
        final long lenBefore2 = lenBefore * lenBefore >> 10;
        final long lenAfter = this._pLen[to] - this._pLen[vertex];
        final long lenAfter2 = lenAfter * lenAfter >> 10;
        long after = 1024L;
        // A zero chord gives 1024 when the path is also zero, and int max when the side returns to
        // its starting point, so such loops rank last.
        final long before = distBefore != 0L ? lenBefore2 / distBefore : lenBefore2 == 0L ? 1024L : 2147483647L;
        if (distAfter != 0L) {
            after = lenAfter2 / distAfter;
        }
        else if (lenAfter2 != 0L) {
            after = 2147483647L;
        }
        return before + after;
    }
    
    /**
     * Measures how far points from..to lie from the segment (x0, y0)-(x1, y1), using the
     * perpendicular distance, or the distance to the nearer end for points that project past it.
     * Returns the mean; the maximum goes to _arcMaxErrResult and the segment length to
     * _arcDistResult.
     */
    public double getArcError(final int x0, final int y0, final int x1, final int y1, final int from, final int to) {
        double maxError = 0.0;
        this._arcMaxErrResult = 0.0;
        this._arcDistResult = 0.0;
        final int count = to - from + 1;
        if (count < 1) {
            return 0.0;
        }
        final int dx = x0 - x1;
        final int dy = y0 - y1;
        final double distance = Math.sqrt(dy * dy + dx * dx);
        // A segment shorter than one unit has no usable direction, so 0 is returned with both
        // results still zero.
        if (distance < 1.0) {
            return 0.0;
        }
        this._arcDistResult = distance;
        final int endOffset = to * 2;
        final double cos = (x1 - x0) / distance;
        final double sin = (y1 - y0) / distance;
        final long originX = x0;
        final long originY = y0;
        double sum = 0.0;
        for (int offset = from * 2; offset <= endOffset; offset += 2) {
            final long px = this._points[offset] - originX;
            final double py = this._points[offset + 1] - originY;
            // Rotates the point into the segment's frame: error runs across the segment and along
            // runs along it. Segment (0, 0)-(10, 0) with point (5, 3) gives along 5 and error 3;
            // point (13, 4) lies 3 past the end and gets error 5.
            double error = py * cos + -px * sin;
            final double along = py * sin + px * cos;
            if (error < 0.0) {
                error = -error;
            }
            // beyond either end the error is the distance to that end point
            if (along < 0.0) {
                error = Math.sqrt(along * along + error * error);
            }
            else if (along > distance) {
                final double beyond = along - distance;
                error = Math.sqrt(beyond * beyond + error * error);
            }
            if (maxError < error) {
                maxError = error;
            }
            sum += error;
        }
        this._arcMaxErrResult = maxError;
        // Called from getArcError0, the two end points lie on the segment, so they add zero error
        // but still count in the mean.
        return sum / count;
    }
    
    public double getArcError0(final int from, final int to) {
        // Out-of-range indices return 0 without resetting the stored results.
        if (from < 0 || from >= this._nPoints || to < 0 || to >= this._nPoints) {
            return 0.0;
        }
        final int fromOffset = from * 2;
        final int toOffset = to * 2;
        return this.getArcError(this._points[fromOffset], this._points[fromOffset + 1], this._points[toOffset], this._points[toOffset + 1], from, to);
    }
    
    /**
     * Returns the getDist8 distance between the points, multiplied by 1024 when the path between
     * them is under three quarters of the whole stroke's path. Example: total 100 and between 70
     * (< 75) give dist << 10; between 80 gives dist unchanged.
     */
    public long getCrossDist(final int from, final int to) {
        final long dist = this.getDist8(from, to);
        final long total = this._pLen[this._nPoints - 1] >> 10;
        final long between = this._pLen[to] - this._pLen[from] >> 10;
        if (between < (total >> 2) + (total >> 1)) {
            return dist << 10;
        }
        return dist;
    }
    
    /**
     * The two coordinate differences are widened and squared in long.
     */
    public long getDist2(final int first, final int second) {
        final int firstOffset = first * 2;
        final int secondOffset = second * 2;
        final long dx = this._points[firstOffset] - this._points[secondOffset];
        final long dy = this._points[firstOffset + 1] - this._points[secondOffset + 1];
        return dx * dx + dy * dy;
    }
    
    /**
     * Estimates Euclidean distance without a square root as the larger of the bigger axis
     * difference and two thirds of the sum of both. (3, 4) gives max(4, 14 / 3 = 4) = 4 against 5
     * exact; (10, 10) gives 13 against about 14.1.
     */
    public long getDist8(final int first, final int second) {
        final int firstOffset = first * 2;
        final int secondOffset = second * 2;
        final long abs = Math.abs(this._points[secondOffset + 0] - this._points[firstOffset + 0]);
        final long abs2 = Math.abs(this._points[secondOffset + 1] - this._points[firstOffset + 1]);
        final long estimate = (abs + abs2) * 2L / 3L;
        if (abs > abs2) {
            if (estimate > abs) {
                return estimate;
            }
            return abs;
        }
        else {
            if (estimate > abs2) {
                return estimate;
            }
            return abs2;
        }
    }
    
    public long getLenAt(final int index) {
        return this._pLen[index];
    }
    
    public long getLenBetween(final int from, final int to) {
        return this._pLen[to] - this._pLen[from];
    }
    
    /**
     * Larger side of the bounding box, so it depends on _BBox being current.
     */
    public int getScale() {
        final int width = this._BBox.width();
        final int height = this._BBox.height();
        if (width > height) {
            return width;
        }
        return height;
    }
    
    /**
     * Reverses the point order in place and rewrites each length as total minus its mirrored
     * value, so lengths still start at 0 and rise. Example: 0, 3, 10 become 0, 7, 10.
     */
    public void invert() {
        int tail = (this._nPoints - 1) * 2;
        int head = 0;
        int lenTail = this._nPoints - 1;
        int lenHead = 0;
        final long total = this._pLen[this._nPoints - 1];
        final int half = this._nPoints / 2;
        int i = 0;
        while (i < half) {
            for (int j = 0; j < 2; ++j) {
                final int swap = this._points[head];
                this._points[head] = this._points[tail];
                this._points[tail] = swap;
                ++head;
                ++tail;
            }
            // The inner loop moved tail 2 forward, so subtracting 4 steps it back to the previous
            // point's x.
            tail -= 4;
            final long swapLen = this._pLen[lenHead];
            this._pLen[lenHead] = total - this._pLen[lenTail];
            this._pLen[lenTail] = total - swapLen;
            ++lenHead;
            --lenTail;
            ++i;
        }
        // The middle point of an odd count stays in place, but its length still has to be
        // mirrored.
        if (this._nPoints % 2 == 1) {
            this._pLen[half] = total - this._pLen[half];
        }
    }
    
    /**
     * Averages estimateAngle over all _nPoints - 2 interior points, each measured with its two
     * neighbours; a mean above 0.9 gives false. Two or fewer points give true without measuring.
     */
    public boolean isPoly() {
        if (this._nPoints <= 2) {
            return true;
        }
        double max = 0.0;
        int next;
        for (int i = 1; i < this._nPoints - 1; i = next) {
            next = i + 1;
            max += this.estimateAngle(i - 1, i, next, null);
        }
        if (max / (this._nPoints - 2) > 0.9) {
            return false;
        }
        return true;
    }
    
    /**
     * Rates how straight from..to is: -1 for fewer than two points, 0 for exactly two (distance[0]
     * gets their getDistL), 100 when the span starts and ends on the same point (distance[0]
     * untouched), otherwise the largest deviation from the end-to-end chord, truncated, with the
     * chord length in distance[0]. distance needs at least one element.
     */
    public int isSegment(final int from, final int to, final double[] distance) {
        final int count = to - from + 1;
        if (count < 2) {
            return -1;
        }
        final int fromOffset = from * 2;
        final int toOffset = to * 2;
        if (count == 2) {
            distance[0] = R2.getDistL(this._points, from, to);
            return 0;
        }
        if (this._points[fromOffset] == this._points[toOffset] && this._points[fromOffset + 1] == this._points[toOffset + 1]) {
            return 100;
        }
        this.getArcError0(from, to);
        distance[0] = this._arcDistResult;
        return (int)this._arcMaxErrResult;
    }
    
    /**
     * Scores how far from..to departs from a straight line: twice the side changes beyond three,
     * plus 3/7 of the residual spread around a least-squares line in the chord's frame. Returns 0
     * for a zero-length chord and -1 when the fit is degenerate.
     */
    public int linearApproximation(final int from, final int to) {
        int offset = from * 2;
        final int endOffset = to * 2;
        final int x0 = this._points[offset + 0];
        final int y0 = this._points[offset + 1];
        final int dx = this._points[endOffset + 0] - x0;
        final int dy = this._points[endOffset + 1] - y0;
        final int length = (int)Math.sqrt(dy * dy + dx * dx);
        int lastSign = 0;
        if (length == 0) {
            return 0;
        }
        // cos and sin are the chord direction times 1024, so along and across are fractions of the
        // chord length times 1024. Chord (0, 0)-(100, 0) with point (50, 10) gives cos 1024, sin
        // 0, along 512, across 102.
        final int cos = (int)(dx * 32.0 * 32.0 / length);
        final int sin = (int)(dy * 32.0 * 32.0 / length);
        final long lengthL = length;
        final int threshold = (int)Math.max(R2.DIV32(3L, lengthL), 3L);
        // The first point is the chord origin and is skipped here, but count below still includes
        // it.
        offset += 2;
        long sumAlong2 = 0L;
        long sumAlong = 0L;
        long sumProduct = 0L;
        long sumAcross = 0L;
        long sumAcross2 = 0L;
        long lastAcross = 0L;
        int turns = 0;
        // project the points onto the chord and count the side changes across it
        for (; offset <= endOffset; offset += 2) {
            final long px = (long)this._points[offset] - x0;
            final long py = (long)this._points[offset + 1] - y0;
            final long along = (py * sin + px * cos) / lengthL;
            final long across = (py * cos + -px * sin) / lengthL;
            sumAlong2 = along * along + sumAlong2;
            sumAlong += along;
            sumProduct = along * across + sumProduct;
            sumAcross += across;
            sumAcross2 = across * across + sumAcross2;
            int sign;
            // lastAcross follows the current extreme while the direction holds, and a reversal
            // counts as a turn only after moving at least threshold away from it. lastSign starts
            // at 0, so the first move past threshold already counts.
            if (across >= lastAcross) {
                sign = 1;
            }
            else {
                sign = -1;
            }
            if (sign == lastSign) {
                lastAcross = across;
            }
            if (sign != lastSign && Math.abs(across - lastAcross) >= threshold) {
                ++turns;
                lastSign = sign;
                lastAcross = across;
            }
        }
        final long count = to - from + 1;
        // varianceAlong is zero when all points share one along value, in which case no line can
        // be fitted.
        final long varianceAlong = sumAlong2 - sumAlong / count * sumAlong;
        if (varianceAlong == 0L) {
            return -1;
        }
        final long meanAcross2 = sumAcross2 / count;
        final long meanAcross = sumAcross / count;
        final long covariance = sumProduct - meanAcross * sumAlong;
        final long residual = meanAcross2 - meanAcross * meanAcross - covariance / count * (long)((double)covariance / varianceAlong);
        if (residual < 0L) {
            return -1;
        }
        final int deviation = (int)(Math.sqrt(residual) * 3.0 / 7.0);
        // Up to three side changes are free and each extra adds 2; 5 turns with residual 49 give 4
        // + 3 = 7.
        return Math.max(turns - 3, 0) * 2 + deviation;
    }
    
    /**
     * Scores the corner at vertex from up to three angle measurements, with neighbours 1, 2, 3 or
     * 2, 4, 6 points away, combining the closest one with the better of the farther two. Slots
     * never measured stay 2000. Returns -1 when the vertex has no point on one side.
     */
    public int newScoreAngle(final int start, final int vertex, final int end) {
        final int[] scores = {2000, 2000, 2000};
        final int lastIndex = this._nPoints - 1;
        final int vertexOffset = vertex * 2;
        final int lastOffset = lastIndex * 2;
        final long lenBefore = this._pLen[vertex] - this._pLen[start];
        final long lenAfter = this._pLen[end] - this._pLen[vertex];
        int orient = R2.findOrient(this._points, start * 2, vertexOffset, end * 2);
        if (Math.abs(orient) == 1) {
            orient *= 2;
        }
        int span = vertex - start;
        final int spanAfter = end - vertex;
        if (span >= spanAfter) {
            span = spanAfter;
        }
        if (span == 0) {
            return -1;
        }
        int prev = vertex - 1;
        int next = vertex + 1;
        int prevOffset = prev * 2;
        int nextOffset = next * 2;
        int step;
        // Shorter sides step one point at a time, sides of 10 or more points step two.
        if (span < 10) {
            step = 1;
        }
        else {
            step = 2;
        }
        int opposite = 0;
        int count = 0;
        int lastCount;
        // measure the angle at growing distances from the vertex, at most three times
        while (true) {
            if (count < 3 && prevOffset >= 0 && nextOffset <= lastOffset && prev >= 0 && next <= lastIndex) {
                final long armBefore = this._pLen[vertex] - this._pLen[prev];
                final long armAfter = this._pLen[next] - this._pLen[vertex];
                // The third measurement is taken only when each arm is within a quarter of the
                // path to start and to end respectively.
                if (count != 2 || (armBefore * 4L <= lenBefore && 4L * armAfter <= lenAfter)) {
                    lastCount = count;
                    // Maps the findCos value c to (12 - 128c) / 10, floored at 0: c = 0 gives 1, c
                    // = -1 gives 14.
                    scores[lastCount] = (12 - (int)(R2.findCos(this._points, prevOffset, vertexOffset, nextOffset, armBefore, armAfter) * 128.0)) / 10;
                    if (scores[lastCount] < 0) {
                        scores[lastCount] = 0;
                    }
                    // Only the orientation at the last measured distance decides the reversal
                    // penalty.
                    opposite = R2.findOrient(this._points, prevOffset, vertexOffset, nextOffset) == -orient ? 1 : 0;
                    count = lastCount + 1;
                    // Stops once the next measurement would reach past half the shorter side; span
                    // 4 with step 1 stops after the second measurement, as 2 * 1 + 1 > 2.
                    if (count * step + 1 > span / 2) {
                        break;
                    }
                    final int offsetStep = step * 2;
                    prev -= step;
                    next += step;
                    prevOffset -= offsetStep;
                    nextOffset = offsetStep + nextOffset;
                    continue;
                }
            }
            lastCount = count;
            break;
        }
        // With one measurement its score is returned alone.
        if (lastCount == 0) {
            return scores[0];
        }
        scores[1] = Math.min(scores[1], scores[2]);
        // Example: scores 10, 4, 2000 give min(4, (4 + 10 + 1) / 2 = 7) = 4, plus 14 if the last
        // orientation was reversed.
        return opposite * 14 + Math.min(scores[1], (scores[1] + scores[0] + 1) / 2);
    }
    
    /**
     * Maps each coordinate c to (c * 1024 - offset) / scale, so offsets and scale are in 1024ths:
     * scale 2048 with offset 0 turns 100 into 50. scale must not be zero, and _pLen is left as it
     * was.
     */
    public void normalize(final long scale, final long offsetX, final long offsetY) {
        for (int i = 0; i < this._nPoints; ++i) {
            final int xOffset = i * 2;
            this._points[xOffset] = (int)((((long)this._points[xOffset] << 10) - offsetX) / scale);
            final int yOffset = xOffset + 1;
            this._points[yOffset] = (int)((((long)this._points[yOffset] << 10) - offsetY) / scale);
        }
        this.updateBBox();
        // _Area ends up multiplied by 1024 squared over scale squared, e.g. 4096 with scale 2048
        // becomes ((2 << 10) / 2048) << 10 = 1024; a zero result is raised to 1.
        this._Area /= scale;
        final long area = this._Area << 10;
        this._Area = area;
        this._Area = area / scale << 10;
        if (this._Area == 0L) {
            this._Area = 1L;
        }
    }
    
    /**
     * Pairs points at equal index distance on both sides of vertex, up to three steps out and
     * clipped to start, end and the stroke ends, and averages minus findCos over the pairs. A mean
     * above 0.6 returns 16 times the excess; otherwise 0 is returned and 256 times the shortfall
     * goes to result.score1. Mean 0.9 returns 4; mean 0.2 returns 0 with score1 102.
     */
    public int scoreAngle(final int start, final int vertex, final int end, final Shape.FindVertResult result) {
        int arm = vertex - start;
        final int armAfter = end - vertex;
        if (arm >= armAfter) {
            arm = armAfter;
        }
        if (arm > 3) {
            arm = 3;
        }
        if (arm == 0) {
            return -1;
        }
        int from = vertex - arm;
        if (from < 0) {
            arm = vertex;
            from = 0;
        }
        int to = vertex + arm;
        final int lastIndex = this._nPoints - 1;
        // Near the stroke's last point the arm is shrunk and from moved in, so both sides keep the
        // same number of points.
        if (to > lastIndex) {
            to = lastIndex;
            arm = lastIndex - vertex;
            from = vertex - arm;
        }
        int fromOffset = from * 2;
        final int vertexOffset = vertex * 2;
        double negative = 0.0;
        int toOffset = to * 2;
        double sum = 0.0;
        for (int k = 0; k < arm; ++k) {
            // armLength is the path from the current outer point to the vertex in whole units and
            // is passed for both arms.
            final long armLength = this._pLen[vertex] - this._pLen[from] >> 10;
            sum -= R2.findCos(this._points, fromOffset, vertexOffset, toOffset, armLength, armLength);
            fromOffset += 2;
            toOffset -= 2;
            ++from;
            --to;
        }
        final double mean = sum / arm;
        double positive;
        if (mean > 0.6) {
            positive = mean - 0.6;
        }
        else {
            positive = 0.0;
            negative = 0.6 - mean;
        }
        if (result != null) {
            result.score1 = (int)(256.0 * negative);
        }
        return (int)(16.0 * positive);
    }
    
    /**
     * Compares pen speed near the vertex, as path length per point index, with speed over a wider
     * window, and returns the larger of the wide-window and backward speeds over the near-window
     * speed, times 32; 4096 over 2048 gives 64. Returns 0 when the near window is empty.
     */
    public int speedAngle(final int start, final int vertex, final int end) {
        final int vertexOffset = vertex * 2;
        final int startOffset = start * 2;
        final int endOffset = end * 2;
        boolean slowFound = false;
        boolean fastFound = false;
        int back = vertex;
        int backSlow = back;
        int backFast = back;
        // walk back from the vertex until the squared distance passes the speed thresholds
        while (back >= start) {
            final int offset = back * 2;
            final int dx = this._points[vertexOffset] - this._points[offset];
            final int dy = this._points[vertexOffset + 1] - this._points[offset + 1];
            final long dist2 = dy * dy + dx * dx;
            final int sx = this._points[offset] - this._points[startOffset];
            final int sy = this._points[offset + 1] - this._points[startOffset + 1];
            // Stops once the point is far from the vertex relative to its distance from start; at
            // the vertex itself dist2 is 0, so the walk ends at once only when vertex equals
            // start.
            if (dist2 >= (long)(sy * sy + sx * sx) * 5) {
                break;
            }
            // The first point past squared distance 20 marks the near window's edge, the first
            // past 900 the wide one's.
            if (!slowFound && dist2 > 20L) {
                backSlow = back;
                slowFound = true;
            }
            if (!fastFound && dist2 > 900L) {
                backFast = back;
                fastFound = true;
            }
            if (dist2 > 900L) {
                break;
            }
            --back;
        }
        // Without a crossing, the window edge falls where the walk stopped.
        if (!slowFound) {
            backSlow = back;
        }
        if (!fastFound) {
            backFast = back;
        }
        boolean forwardSlowFound = false;
        int forward = vertex;
        int forwardSlow = forward;
        // the same walk forward towards the end
        while (forward <= end) {
            final int offset = forward * 2;
            final int dx = this._points[vertexOffset] - this._points[offset];
            final int dy = this._points[vertexOffset + 1] - this._points[offset + 1];
            final long dist2 = dy * dy + dx * dx;
            final int ex = this._points[offset] - this._points[endOffset];
            final int ey = this._points[offset + 1] - this._points[endOffset + 1];
            if (dist2 >= (long)(ey * ey + ex * ex) * 5) {
                break;
            }
            if (!forwardSlowFound && dist2 > 20L) {
                forwardSlowFound = true;
                forwardSlow = forward;
            }
            if (dist2 > 900L) {
                break;
            }
            if (dist2 > 900L) {
                break;
            }
            ++forward;
        }
        if (!forwardSlowFound) {
            forwardSlow = forward;
        }
        // The wide window ends where the forward walk stopped, since the forward walk keeps no
        // separate wide edge.
        final int slowSpan = forwardSlow - backSlow;
        double slowSpeed;
        if (slowSpan > 0) {
            slowSpeed = (double)this.getLenBetween(backSlow, forwardSlow) / slowSpan;
        }
        else {
            slowSpeed = 0.0;
        }
        final int fastSpan = forward - backFast;
        final double fastSpeed = fastSpan > 0 ? (double)this.getLenBetween(backFast, forward) / fastSpan : 0.0;
        final int beforeSpan = vertex - back;
        final double beforeSpeed = beforeSpan > 0 ? (double)this.getLenBetween(back, vertex) / beforeSpan : 0.0;
        if (slowSpeed == 0.0) {
            return 0;
        }
        return (int)(Math.max(fastSpeed, beforeSpeed) / slowSpeed * 32.0);
    }
    
    /**
     * Adds the absolute value R2.vectProd2 gives for the box centre and each pair of consecutive
     * points, the first pair wrapping from the last point to the first, then halves the total. The
     * centre comes from _BBox, so the box must be current.
     */
    public void updateArea() {
        this._Area = 0L;
        final int centerX = this._BBox.centerX();
        final int centerY = this._BBox.centerY();
        int prevOffset = (this._nPoints - 1) * 2;
        for (int i = 0; i < this._nPoints; ++i) {
            final int offset = i * 2;
            final long vectProd2 = R2.vectProd2(centerX, centerY, this._points[prevOffset], this._points[prevOffset + 1], this._points[prevOffset], this._points[prevOffset + 1], this._points[offset], this._points[offset + 1]);
            final long area = this._Area;
            this._Area = area + Math.abs(vectProd2);
            prevOffset = offset;
        }
        this._Area >>= 1;
    }
    
    /**
     * Rebuilds the box from the first _nPoints points only; with none it is emptied.
     */
    public void updateBBox() {
        if (this._nPoints < 1) {
            this._BBox.setEmpty();
            return;
        }
        this._BBox.set(this._points[0], this._points[1], this._points[0], this._points[1]);
        for (int i = this._nPoints * 2, j = 2; j < i; j += 2) {
            this._BBox.union(this._points[j], this._points[j + 1]);
        }
    }
    
    /**
     * Adds 2048 to the dot product of the vectors from middle to first and from middle to last,
     * then divides by the two R2.getDist values; when result is given, both distances and the
     * quotient are stored in it.
     */
    public static double estimateAngle(final int[] points, final int first, final int middle, final int last, final Shape.FindVertResult result) {
        final int firstOffset = first * 2;
        final int middleOffset = middle * 2;
        final int lastOffset = last * 2;
        final int dx = points[firstOffset] - points[middleOffset];
        final int dotX = (points[lastOffset] - points[middleOffset]) * dx;
        final int dy = points[firstOffset + 1] - points[middleOffset + 1];
        final long dot = (points[lastOffset + 1] - points[middleOffset + 1]) * dy + dotX + 2048L;
        final double dist = R2.getDist(points, first, middle);
        final double dist2 = R2.getDist(points, middle, last);
        final double cos = dot / dist / dist2;
        if (result != null) {
            result.dl1 = dist;
            result.dl2 = dist2;
            result.dCos = cos;
        }
        return cos;
    }
}
