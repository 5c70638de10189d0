package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evernote.eninkcontrol.bplist.BPListDictObject;

import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PUPointF extends PointF {

    public static final String TAG = "PUPointF";

    // Class methods

    public static PUPointF createFromString(String string) {
        if (string == null)
            return null;

        PUPointF ret = new PUPointF();
        ret.fromString(string);

        return ret;
    }

    /**
     * Determine if two line segments intersect and get the point.
     *
     * @param x1        X position of line 1, point 1
     * @param y1        Y position of line 1, point 1
     * @param x2        X position of line 1, point 2
     * @param y2        Y position of line 1, point 2
     * @param x3        X position of line 2, point 1
     * @param y3        Y position of line 2, point 1
     * @param x4        X position of line 2, point 2
     * @param y4        Y position of line 2, point 2
     * @param crossPoint Point to return to caller
     * @param limited   If true, only report an intersection lying on both segments,
     *                  otherwise
     *                  passed points are assumed to be endless lines.
     * @return true if the segments intersect, results will be in crossPoint
     */
    public static boolean getCrossPoint(double x1, double y1, double x2, double y2, double x3,
                                        double y3, double x4, double y4, PUPointF crossPoint,
                                        boolean limited) {
        // pre is the cross product of the two direction vectors. Near zero it means the lines are
        // parallel or collinear, and false is returned with crossPoint left untouched. Example:
        // (0,0)-(2,2) against (0,2)-(2,0) gives pre = -8 and a crossing at (1,1).
        double pre = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (pre < 0.0001 && pre > -0.0001)
            return false;

        double c1 = x1 * y2 - y1 * x2;
        double c2 = x3 * y4 - y3 * x4;
        double crossX = (c1 * (x3 - x4) - c2 * (x1 - x2)) / pre;
        double crossY = (c1 * (y3 - y4) - c2 * (y1 - y2)) / pre;

        // crossPoint is written before the segment check. When limited is true and false is
        // returned, it still holds the crossing of the endless lines.
        crossPoint.x = (float) crossX;
        crossPoint.y = (float) crossY;

        if (!limited)
            return true;

        // Make sure points are on line segments
        if (crossX >= Math.min(x1, x2) - 0.00001 && crossX <= Math.max(x1, x2) + 0.00001
                && crossY >= Math.min(y1, y2) - 0.00001 && crossY <= Math.max(y1, y2) + 0.00001
                && crossX >= Math.min(x3, x4) - 0.00001 && crossX <= Math.max(x3, x4) + 0.00001
                && crossY >= Math.min(y3, y4) - 0.00001 && crossY <= Math.max(y3, y4) + 0.00001) {

            return true;
        }

        return false;
    }

    public static PUPointF partwayPoint(float ax, float ay, float bx, float by, double fraction) {
        // Linear interpolation with no clamping. Fraction 0 gives a, 1 gives b, and values outside
        // 0..1 extrapolate. Example: 0.25 from (0,0) to (4,8) gives (1,2).
        return new PUPointF(ax + (float) ((bx - ax) * fraction), ay + (float) ((by - ay) * fraction));
    }

    // Constructors

    public PUPointF() {
        super(0, 0);
    }

    public PUPointF(float x, float y) {
        super(x, y);
    }

    public PUPointF(PointF pt) {
        super(pt.x, pt.y);
    }

    public PUPointF(BPListDictObject bpListDict, String key) {
        super();
        decodeFromBPList(bpListDict, key);
    }

    public PUPointF(JSONObject jsonObject, String key) throws JSONException {
        super();
        decodeFromJSON(jsonObject, key);
    }

    /**
     * A null string leaves the point unchanged and returns false.
     */
    public boolean decodeFromBPList(BPListDictObject bpListDict, String key) {
        return this.fromString(bpListDict.getString(key));
    }

    public void decodeFromJSON(JSONObject jsonAttributes, String key) throws JSONException {
        try {
            this.fromString(jsonAttributes.getString(key));
        } catch (JSONException e) {
            throw e;
        }
    }

    // Public instance methods

    public double distanceTo(PUPointF pt) {
        return Math.hypot(x - pt.x, y - pt.y);
    }

    public void encodeToBPList(BPListDictObject bpListDict, String key) {
        bpListDict.putString(key, this.toString());
    }

    public void encodeToJSON(JSONObject jsonAttributes, String key) throws JSONException {
        try {
            jsonAttributes.put(key, this.toString());
        } catch (JSONException e) {
            throw e;
        }
    }

    public boolean fromString(String string) {
        if (string == null)
            return false;

        // Braces, commas and spaces are all separators, so "{1.5,2.0}" yields "1.5" and "2.0".
        // Extra tokens are ignored. Fewer than two throws NoSuchElementException, and non-numeric
        // text throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(string, ",{} ");
        this.x = Float.parseFloat(st.nextToken());
        this.y = Float.parseFloat(st.nextToken());

        return true;
    }

    public boolean equals(Object obj, float withinFloat) {
        // Any object that is not a PointF throws ClassCastException here.
        PointF pt = (PointF) obj;
        if (pt == null)
            return false;

        // Each axis is compared separately, with inclusive bounds, so the tolerance forms a square
        // rather than a circle. Example: with 0.5, (1,1) matches (1.5,0.5).
        return this.x >= pt.x - withinFloat && this.x <= pt.x + withinFloat
                && this.y >= pt.y - withinFloat && this.y <= pt.y + withinFloat;
    }

    public boolean mapPoint(Matrix matrix, float[] tempMatrix) {
        // The scratch array must hold exactly two floats. On any failed check the point is left
        // unchanged.
        if (matrix == null || tempMatrix == null || tempMatrix.length != 2)
            return false;

        tempMatrix[0] = x;
        tempMatrix[1] = y;

        matrix.mapPoints(tempMatrix);

        x = tempMatrix[0];
        y = tempMatrix[1];

        return true;
    }

    public PUPointF partwayPoint(PointF bottomRightPoint, double fraction) {
        return partwayPoint(this.x, this.y, bottomRightPoint.x, bottomRightPoint.y, fraction);
    }

    public PUPointF partwayPoint(float bx, float by, double fraction) {
        return partwayPoint(this.x, this.y, bx, by, fraction);
    }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal mark, which fromString needs because ',' is a
        // separator. %f keeps six decimals, so 0.0000004 is written as 0.000000.
        return String.format(Locale.US, "{%f,%f}", x, y);
    }

    // Object overrides

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // The exact class must match, so a PUSizeF never equals a PUPointF with the same
        // coordinates.
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        PUPointF pt = (PUPointF) obj;
        return this.x == pt.x && this.y == pt.y;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // +0.0f and -0.0f compare equal with == in equals, so both must hash to 0 here. NaN
        // coordinates never compare equal.
        hash = hash * 31 + (x != +0.0f ? Float.floatToIntBits(x) : 0);
        hash = hash * 31 + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return hash;
    }

}
