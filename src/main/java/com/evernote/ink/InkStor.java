/*
 * Stores handwritten ink as one growable array of packed points plus an array of stroke records,
 * each covering a half-open range [BegPoint, EndPoint) of that array. Points arrive through
 * AddPoint, which opens a stroke on the first point after EndStroke and widens its bounding box.
 * EndStroke then commits the open stroke by counting it in NumStrokes. Strokes are removed either
 * by the Erased flag, which the attribute and rectangle getters honour, or by dropping the last
 * one from the count. Hit testing first compares width-padded boxes in GetCrossedStrokes and then
 * measures point-to-segment distances in StrokesCrossed.
 */
package com.evernote.ink;

import com.evernote.ink.smg.Rectangle;

import java.util.Vector;

public final class InkStor {

    // value returned by GetPoints in place of points when none are available
    public static final int STROKE_BREAK_ID = 0xFFFF;

    /**
     * Growth steps for the two arrays: the point array grows by 16384 entries and the stroke array
     * by 1024 whenever it fills.
     */
    public final int InkPtChunk = 0x4000;
    public final int InkStChunk = 0x400;

    /**
     * Each entry packs X into the low 16 bits and Y into the high 16; only the first NumPoints
     * entries are live, and the rest is spare capacity.
     */
    public int[] InkPoints = new int[InkPtChunk];
    public int NumPoints = 0;

    /**
     * Slot NumStrokes always exists because EndStroke grows the array before counting a stroke;
     * AddPoint builds the open stroke in that slot before it is counted.
     */
    public InkStroke[] InkStrokes = new InkStroke[InkStChunk];
    public int NumStrokes = 0;

    /**
     * True between the first AddPoint of a stroke and the EndStroke that counts it; the
     * single-argument setters act only while it is true.
     */
    public boolean new_stroke = false;

    /**
     * Attributes copied into a stroke when AddPoint opens it; changing them later does not touch a
     * stroke that is already open.
     */
    public int DefColor = 0xff;
    public int DefWidth = 1;
    public int DefTool = 0;
    public int DefType = InkStroke.TCOMMON;

    // erase all existing strokes
    public final void Clear() {
        // The AddPoint call writes a point that the following resets discard; the arrays keep
        // their size and old contents, and only the counters and open-stroke flag return to empty.
        AddPoint((short)0, (short)0);
        NumPoints = 0;
        NumStrokes = 0;
        new_stroke = false;
    }

    public final synchronized void AddInk(InkStor ink) {
        // Closing any open stroke first keeps the copied points from being appended to it.
        EndStroke();
        for (int i = 0; i < ink.GetNumStrokes(); ++i) {
            if (ink.GetStrokeErasedStatus(i) == false) {
                int[] pts = ink.GetStroke(i);
                if (pts.length >= 1) {
                    // The six-argument AddPoint sets this store's defaults from the source stroke
                    // so the new stroke opens with its attributes, and those defaults stay set
                    // after the copy. Erased source strokes are skipped, so stroke indices in the
                    // two stores can differ.
                    AddPoint((short)(pts[0] & 0xFFFF), (short)(pts[0] >> 16),
                            ink.GetStrokeColor(i), ink.GetStrokeWidth(i),
                            ink.GetStrokeType(i), ink.GetStrokeSubType(i));
                    for (int j = 1; j < pts.length; ++j)
                        AddPoint((short)(pts[j] & 0xFFFF), (short)(pts[j] >> 16));
                    EndStroke();
                }
            }
        }
    }

    // add new point to the data set
    public final synchronized void AddPoint(short X, short Y) {
        // Grows by one chunk when full, e.g. 16384 points become 32768, copying the live entries.
        if (NumPoints >= InkPoints.length) {
            int[] tmp = new int[InkPoints.length + InkPtChunk];
            System.arraycopy(InkPoints, 0, tmp, 0, InkPoints.length);
            InkPoints = tmp;
        }
        // No open stroke: open one in slot NumStrokes starting at the current point, with a
        // zero-size box at this point and the current defaults.
        if (new_stroke == false) {
            InkStroke st = new InkStroke();
            st.BegPoint = NumPoints;
            st.BoxLeft = X;
            st.BoxRight = X;
            st.BoxUp = Y;
            st.BoxDown = Y;
            st.Color = DefColor;
            st.Width = DefWidth;
            st.Tool = DefTool;
            st.Type = DefType;
            InkStrokes[NumStrokes] = st;
            new_stroke = true;
        }
        // Example: X=-3, Y=5 packs to 0x0005FFFD; readers recover X with (short)(p & 0xFFFF) and Y
        // with (short)(p >> 16).
        InkPoints[NumPoints++] = (X & 0xFFFF) | ((Y & 0xFFFF) << 16);
        InkStroke sd = InkStrokes[NumStrokes];
        // EndPoint is exclusive and is refreshed on every point, so the open stroke's range is
        // current even before EndStroke.
        sd.EndPoint = NumPoints;
        // Box edges only widen; BoxUp holds the smallest Y and BoxDown the largest.
        if (sd.BoxLeft > X) sd.BoxLeft = X;
        if (sd.BoxRight < X) sd.BoxRight = X;
        if (sd.BoxUp > Y) sd.BoxUp = Y;
        if (sd.BoxDown < Y) sd.BoxDown = Y;
    }

    // add new point to the data set and set stroke attributes
    public final synchronized void AddPoint(short x, short y, int color, int width, int tool, int type) {
        DefColor = color; DefWidth = width; DefTool = tool; DefType = type;
        AddPoint(x, y);
    }

    /**
     * Same as the six-argument form with the type set to TCOMMON, which then stays the default for
     * later strokes.
     */
    public final synchronized void AddPoint(short x, short y, int color, int width, int tool) {
        AddPoint(x, y, color, width, tool, InkStroke.TCOMMON);
    }

    // erase latest stroke data
    public final void DeleteLastStroke() {
        if (NumStrokes > 0) {
            // Unlike DeleteStroke, this removes the stroke from the count instead of setting its
            // Erased flag.
            NumPoints = InkStrokes[--NumStrokes].EndPoint;
        }
    }
    // erase one particular stroke
    public final boolean DeleteStroke(int i) {
        boolean rc = false;
        if (i < NumStrokes) {
            // The stroke stays counted and keeps its points; only getters that check Erased treat
            // it as gone, and UndeleteStroke clears the flag.
            InkStrokes[i].Erased = rc = true;
        }
        return rc;
    }

    public final synchronized void EndStroke() {
        if (new_stroke == true) {
            // Grows one step early so slot NumStrokes still exists after the increment; e.g. with
            // 1024 slots and NumStrokes 1023, the array becomes 2048 before NumStrokes reaches
            // 1024.
            if (NumStrokes + 1 >= InkStrokes.length) {
                InkStroke[] str = new InkStroke[InkStrokes.length + InkStChunk];
                System.arraycopy(InkStrokes, 0, str, 0, InkStrokes.length);
                InkStrokes = str;
            }
            // Ends the range at the total point count, since the open stroke's points are always
            // the last ones added.
            InkStrokes[NumStrokes].EndPoint = GetNumPoints();
            NumStrokes++;
            new_stroke = false;
        }
    }

    /**
     * Returns the backing array itself, capacity included; only the first GetNumPoints() entries
     * are valid.
     */
    public final int[] GetAllPonts() {
        return InkPoints;
    }

    public final int GetNumPoints() {
        return NumPoints;
    }

    public final int[] GetPoints(int first_point, int num_points) {
        // Clamps the count to the points available, and a result of one or fewer becomes a single
        // STROKE_BREAK_ID, so a lone real point is never returned. With 10 points, (8, 5) gives
        // points 8 and 9, while (9, 5) or (10, 2) give just the marker.
        if (first_point + num_points > NumPoints)
            num_points = NumPoints - first_point;
        if (num_points <= 0)
            num_points = 1;
        int[] res = new int[num_points];
        if (num_points == 1) {
            res[0] = STROKE_BREAK_ID;
        } else {
            for (int i = 0; i < num_points; ++i)
                res[i] = InkPoints[first_point + i];
        }
        return res;
    }

    public final int GetNumStrokes() {
        return NumStrokes;
    }

    public final int GetStrokePoints(int sid) {
        return (InkStrokes[sid].EndPoint - InkStrokes[sid].BegPoint);
    }

    public final int[] GetStrokePointsStub(int sid) {
        // Returns null rather than an array when the id is past the counted strokes or the stroke
        // has no points; erased strokes are still returned.
        int[] pts = null;
        if (sid < NumStrokes) {
            int i_max = InkStrokes[sid].EndPoint - InkStrokes[sid].BegPoint;
            if (i_max > 0) {
                pts = new int[i_max];
                int p = InkStrokes[sid].BegPoint;
                for (int i = 0; i < i_max; ++i) {
                    pts[i] = InkPoints[p + i];
                }
            }
        }
        return pts;
    }

    // get according stroke
    public final int[] GetStroke(int sid) {
        if (sid >= NumStrokes) {
            // Unlike GetStrokePointsStub, this never returns null or an empty array: a missing or
            // empty stroke comes back as one zero entry, which decodes as a point at (0,0). Erased
            // strokes are copied like any other.
            return new int[1];
        } else {
            int num = InkStrokes[sid].EndPoint - InkStrokes[sid].BegPoint;
            int[] pts = num > 0 ? new int[num] : new int[1];
            if (num > 0)
                System.arraycopy(InkPoints, InkStrokes[sid].BegPoint, pts, 0, num);
            return pts;
        }
    }

    // get stroke details
    public final InkStroke GetStrokeStub(int sid) {
        // Returns the live record, so changes made through it alter this store.
        return InkStrokes[sid];
    }

    public final int GetStrokeColor(int sid) {
        // Here and in the getters below, erased or uncounted strokes yield a fallback: 0xff000000
        // for color, 0 for width, tool and type, TCOMMON for subtype, and null for rectangles.
        if (sid < NumStrokes && InkStrokes[sid].Erased == false)
            return InkStrokes[sid].Color;
        else
            return 0xff000000;
    }

    // get stroke width
    public final int GetStrokeWidth(int sid) {
        if (sid < NumStrokes && InkStrokes[sid].Erased == false)
            return InkStrokes[sid].Width;
        else
            return 0;
    }

    // get according stroke details
    public final int GetStrokeTool(int sid) {
        if (sid < NumStrokes && InkStrokes[sid].Erased == false)
            return InkStrokes[sid].Tool;
        else
            return 0;
    }

    public final int GetStrokeSubType(int sid) {
        if (sid < NumStrokes && InkStrokes[sid].Erased == false)
            return InkStrokes[sid].Type;
        else
            return InkStroke.TCOMMON;
    }

    // get type of the stroke identified by it's id
    public final int GetStrokeType(int sid) {
        if (sid < NumStrokes && InkStrokes[sid].Erased == false)
            return InkStrokes[sid].Tool;
        else
            return 0;
    }

    // get rectangle around given stroke
    public final Rectangle GetStrokeRect(int sid) {
        if (sid < NumStrokes && InkStrokes[sid].Erased == false) {
            // Arguments are left, top, right minus left and bottom minus top, so a single-point
            // stroke gives zero width and height.
            Rectangle rect = new Rectangle(InkStrokes[sid].BoxLeft,
                                            InkStrokes[sid].BoxUp,
                                            InkStrokes[sid].BoxRight - InkStrokes[sid].BoxLeft,
                                            InkStrokes[sid].BoxDown - InkStrokes[sid].BoxUp);
            return rect;
        } else
            return null;
    }

    // get rectangle around given stroke considering stroke width
    public final Rectangle GetStrokeRectCorrect(int sid) {
        if (sid < NumStrokes && InkStrokes[sid].Erased == false) {
            Rectangle rect = new Rectangle(InkStrokes[sid].BoxLeft,
                                            InkStrokes[sid].BoxUp,
                                            InkStrokes[sid].BoxRight - InkStrokes[sid].BoxLeft,
                                            InkStrokes[sid].BoxDown - InkStrokes[sid].BoxUp);
            // Pads by half the width plus one, e.g. grow(3, 3) for width 5.
            rect.grow((InkStrokes[sid].Width>>1) + 1, (InkStrokes[sid].Width>>1) + 1);
            return rect;
        } else
            return null;
    }

    // get according stroke erased status
    public final boolean GetStrokeErasedStatus(int sid) {
        return InkStrokes[sid].Erased;
    }

    // restore previously deleted one
    public final boolean UndeleteStroke(int i){
        boolean rc = false;
        if (i < NumStrokes) {
            InkStrokes[i].Erased = false;
            rc = true;
        }
        return rc;
    }

    // Set color for the stroke being created
    public final boolean SetStrokeColor(int Color) {
        boolean rc = false;
        // The open stroke sits in slot NumStrokes, so this applies only while new_stroke is true
        // and otherwise returns false; the other single-argument setters follow the same rule.
        if (new_stroke == true)
            rc = SetStrokeColor(NumStrokes, Color);
        return rc;
    }

    // Set color for the stroke identified by it's id
    public final boolean SetStrokeColor(int Id, int Color) {
        boolean rc = false;
        // Erased strokes are refused and the call returns false.
        if (Id <= NumStrokes && InkStrokes[Id].Erased == false) {
            // Keeps only the low 24 bits, so any top byte passed in is cleared, e.g. 0x80FF0000 is
            // stored as 0xFF0000.
            InkStrokes[Id].Color = Color & 0xFFFFFF;
            rc = true;
        }
        return rc;
    }

    // Set width for the stroke being created
    public final boolean SetStrokeWidth(int Width) {
        boolean rc = false;
        if (new_stroke == true)
            rc = SetStrokeWidth(NumStrokes, Width);
        return rc;
    }

    // Set width for the stroke given with it's id
    public final boolean SetStrokeWidth(int Id, int Width) {
        boolean rc = false;
        if (Id <= NumStrokes && InkStrokes[Id].Erased == false) {
            InkStrokes[Id].Width = Width;
            rc = true;
        }
        return rc;
    }

    // Set tool for the stroke being created
    public final boolean SetStrokeTool(int Tool) {
        boolean rc = false;
        if (new_stroke == true)
            rc = SetStrokeTool(NumStrokes, Tool);
        return rc;
    }

    // Set tool for the stroke given with it's id
    public final boolean SetStrokeTool(int Id, int Tool) {
        boolean rc = false;
        if (Id <= NumStrokes && InkStrokes[Id].Erased == false) {
            InkStrokes[Id].Tool = Tool;
            rc = true;
        }
        return rc;
    }

    // Set transparency for the stroke being created
    public final boolean SetStrokeTransparency(int Transp) {
        boolean rc = false;
        if (new_stroke == true)
            rc = SetStrokeTransparency(NumStrokes, Transp);
        return rc;
    }

    public final boolean SetStrokeTransparency(int Id, int Transp) {
        boolean rc = false;
        if (Id <= NumStrokes && InkStrokes[Id].Erased == false) {
            InkStrokes[Id].Trnsp = Transp;
            rc = true;
        }
        return rc;
    }

    public final boolean SetStrokeSubType(int SubType) {
        boolean rc = false;
        if (new_stroke == true)
            rc = SetStrokeSubType(NumStrokes, SubType);
        return rc;
    }

    public final boolean SetStrokeSubType(int Id, int SubType) {
        boolean rc = false;
        if (Id <= NumStrokes && InkStrokes[Id].Erased == false) {
            InkStrokes[Id].Type = SubType;
            rc = true;
        }
        return rc;
    }

    // Add new stroke to the data set
    public final int AddStroke(int[] pts, int Tool, int Width, int Color, int Transp) {
        return AddStroke(pts, Tool, Width, Color, Transp, InkStroke.TCOMMON);
    }

    // Add new stroke to the data set
    public final int AddStroke(int[] pts, int Tool, int Width, int Color, int Transp, int Type) {
        int i_max = pts.length;
        // If a stroke is already open, these points are appended to it instead of starting a new
        // one.
        for (int Point : pts)
            AddPoint((short)(Point & 0xFFFF), (short)(Point >> 16));

        // The setters must run before EndStroke because they only reach the still-open stroke;
        // with an empty pts and no open stroke they all return false and nothing is added.
        SetStrokeTool(Tool);
        SetStrokeWidth(Width);
        SetStrokeColor(Color);
        SetStrokeSubType(Type);
        SetStrokeTransparency(Transp);

        EndStroke();
        // Index of the stroke just committed; if nothing was added, it is the previous last index,
        // or -1 for an empty store.
        return (NumStrokes - 1);
    }

    /**
     * Tests whether any point of stroke s1 in ps1 lies within distSaf of a segment of stroke s0 in
     * ps0; points are compared against segments, not segments against segments.
     */
    public static boolean StrokesCrossed(InkStor ps0, int s0, InkStor ps1, int s1) {
        int dist;
        boolean crossed = false;

        int s0_p = ps0.InkStrokes[s0].BegPoint, s1_p = ps1.InkStrokes[s1].BegPoint;
        int s0_p_max = ps0.InkStrokes[s0].EndPoint, s1_p_max = ps1.InkStrokes[s1].EndPoint;

        // The threshold is the floored mean of the two widths, e.g. widths 3 and 4 give 3. Since
        // distances are truncated to int before the comparison, a true distance under 3 counts as
        // crossed.
        int distSaf = ((ps0.InkStrokes[s0].Width + ps1.InkStrokes[s1].Width)>>1);

        for(int in_p = s1_p;in_p < s1_p_max;in_p++)
        {		// checking each point of the 2nd stroke against the segments of the 1st stroke
            int px1 = (short)(ps1.InkPoints[in_p] & 0xFFFF);
            int py1 = (short)(ps1.InkPoints[in_p] >> 16);

            // Starting xa,ya at the stroke's first point makes the first segment zero-length, so
            // the distance to that point itself is measured first.
            int xa = (short)(ps0.InkPoints[s0_p] & 0xFFFF);
            int ya = (short)(ps0.InkPoints[s0_p] >> 16);
            int distSum = 0;
            int distMin = 0;

            for(int in_pa = s0_p;in_pa < s0_p_max;in_pa++)
            {
                int xb = (short)(ps0.InkPoints[in_pa] & 0xFFFF);
                int yb = (short)(ps0.InkPoints[in_pa] >> 16);

                // skip segments while the travelled length is below the last measured distance
                distSum += (xa > xb ? xa - xb : xb - xa) + (ya > yb ? ya - yb : yb - ya);
                // distSum is the Manhattan length walked since the last measurement and distMin is
                // the last measured distance, which the reset on the next line makes equal to
                // dist. A measured distance of 0 leaves distMin at 0, so every following segment
                // is measured.
                if (distSum >= distMin || distMin == 0){
                    distSum = distMin = 0;

                    // Example: point (4,3) against segment (0,0)-(10,0) projects to t=0.4, nearest
                    // point (4,0), distance 3.
                    dist = (int) distance(xa, ya, xb, yb, px1, py1);

                    if(dist < distMin || distMin == 0){
                        distMin = dist;
                    }

                    if(dist < distSaf){
                        crossed = true;
                        break;
                    }
                }
                xa = xb;
                ya = yb;
            }
            if (crossed) break;
        }
        return crossed;
    }

    /**
     * Distance from (pointX, pointY) to the segment (x1,y1)-(x2,y2), using the projection
     * parameter clamped to the segment's ends.
     */
    public static double distance(double x1, double y1, double x2, double y2, double pointX, double pointY) {
        // vector from x1,y1 to the end of the segment
        final double dx = x2 - x1;
        final double dy = y2 - y1;
        // zero-length segment
        if (dx == 0.0 && dy == 0.0)
            return distance(pointX, pointY, x1, y1);
        // projection of the test point onto the segment, relative to its length
        final double t = ((pointY - y1) * dy + (pointX - x1) * dx) / (dy * dy + dx * dx);
        // closest point on segment
        if (t <= 0.0)
            return distance(pointX, pointY, x1, y1);
        // A point past either end measures to that endpoint, e.g. (12,0) against (0,0)-(10,0) has
        // t=1.2 and distance 2.
        if (t >= 1.0)
            return distance(pointX, pointY, x2, y2);
        // Calculate the distance from test point to closest point on segment
        return distance(pointX, pointY, dx * t + x1, dy * t + y1);
    }

    /**
     * Plain Euclidean distance between two points.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        final double dx = x1 - x2;
        final double dy = y1 - y2;
        return Math.sqrt( dx * dx + dy * dy );
    }

    /**
     * Returns, as Integer indices into this store, the non-erased strokes that stroke strIndex of
     * inkStor crosses. Boxes padded by the full width on each side are compared first, and only
     * overlapping pairs go to StrokesCrossed, which tests the query stroke's points against each
     * candidate's segments.
     */
    public final Vector GetCrossedStrokes(InkStor inkStor, int strIndex) {
        Vector objects = new Vector();

        int strWidth = inkStor.InkStrokes[strIndex].Width;
        int Sxmin = inkStor.InkStrokes[strIndex].BoxLeft - strWidth;
        int Sxmax = inkStor.InkStrokes[strIndex].BoxRight + strWidth;
        int Symin = inkStor.InkStrokes[strIndex].BoxUp - strWidth;
        int Symax = inkStor.InkStrokes[strIndex].BoxDown + strWidth;

        int numI = NumStrokes;
        int curWidth;
        int Sxmin2;
        int Sxmax2;
        int Symin2;
        int Symax2;
        boolean overlapX;
        boolean overlapY;
        for (int l = 0; l < numI; l++) {
            if (InkStrokes[l].Erased == false) {
                curWidth = InkStrokes[l].Width;
                Sxmin2 = InkStrokes[l].BoxLeft - curWidth;
                Sxmax2 = InkStrokes[l].BoxRight + curWidth;
                Symin2 = InkStrokes[l].BoxUp - curWidth;
                Symax2 = InkStrokes[l].BoxDown + curWidth;

                // The three cases cover the other interval's start inside ours, ours inside it,
                // and its end inside ours, and touching edges count as overlap. E.g. 0..10 against
                // 10..20 overlaps through the first case.
                overlapX = ((Sxmin <= Sxmin2) && (Sxmax >= Sxmin2)) ||
                        ((Sxmin >= Sxmin2) && (Sxmax <= Sxmax2)) ||
                        ((Sxmin <= Sxmax2) && (Sxmax >= Sxmax2));

                overlapY = ((Symin <= Symin2) && (Symax >= Symin2)) ||
                        ((Symin >= Symin2) && (Symax <= Symax2)) ||
                        ((Symin <= Symax2) && (Symax >= Symax2));

                // if rectangles intersections is not empty
                if (overlapX && overlapY) {
                    // checking the shape intersection
                    if (StrokesCrossed(this, l, inkStor, strIndex))
                        objects.addElement(l);
                }

            }
        }
        return objects;

    } // end function

    /**
     * Union of the non-erased strokes' boxes padded by half the width, e.g. BoxLeft 10, BoxRight
     * 20, width 5 gives 8..22; returns null when no stroke counts.
     */
    public final Rectangle getRealBounds(){
        int top = Integer.MAX_VALUE;
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;

        for (int index = 0; index < this.NumStrokes; index++) {
            if (this.InkStrokes[index].Erased == false) {


                int width = (InkStrokes[index].Width >> 1);
                int x = InkStrokes[index].BoxLeft - width;
                int y = InkStrokes[index].BoxUp - width;
                int w = InkStrokes[index].BoxRight + width;
                int h = InkStrokes[index].BoxDown + width;

                if (x < left)
                    left = x;
                if (w > right)
                    right = w;
                if (y < top)
                    top = y;
                if (h > bottom)
                    bottom = h;
            }
        }

        if (top == Integer.MAX_VALUE
                || left == Integer.MAX_VALUE
                || right == Integer.MIN_VALUE
                || bottom == Integer.MIN_VALUE)
            return null;

        return new Rectangle(left, top, right - left, bottom - top);
    }

    /**
     * Moves every stored point and stroke box by (dX, dY), erased strokes included.
     */
    public final void Shift(int dX, int dY) {

        int numPoints = NumPoints;
        int x = 0;
        int y = 0;
        for (int i = 0; i < numPoints; i++) {
            // X is masked back to 16 bits after adding dX so it cannot spill into Y. Y is
            // sign-extended by >> 16, and its bits above 16 are dropped by the << 16, so both
            // coordinates wrap like 16-bit values.
            x = InkPoints[i] & 0xffff;
            x += dX;
            x &= 0xffff;
            y = InkPoints[i] >> 16;
            y += dY;
            InkPoints[i] = x | (y << 16);
        }
        for (int i = 0; i < NumStrokes; i++) {
            // Box fields are short, so += narrows back to 16 bits and wraps the same way as the
            // points.
            InkStrokes[i].BoxLeft += dX;
            InkStrokes[i].BoxUp += dY;
            InkStrokes[i].BoxDown += dY;
            InkStrokes[i].BoxRight += dX;
        }
    }

    // Calculate rectangle around all non-erased strokes
    public final Rectangle CalcInkDimensions() {
        // Unlike getRealBounds, an empty or fully erased store gives a 0,0,0,0 rectangle instead
        // of null, and the boxes here are unpadded.
        Rectangle rc_res = null;
        for (int i = 0; i < NumStrokes; ++i) {
            if(InkStrokes[i].Erased == false){
                if (rc_res == null)
                    rc_res = new Rectangle(GetStrokeRect(i));
                else
                    rc_res.add(GetStrokeRect(i));
            }
        }
        if (rc_res == null)
            rc_res = new Rectangle(0, 0, 0, 0);
        return rc_res;
    }

    // Calculate rectangle around all non-erased strokes considering stroke width
    public final Rectangle CalcInkDimensionsCorrect() {
        // Same as CalcInkDimensions but built from GetStrokeRectCorrect, so each box carries its
        // width padding.
        Rectangle rc_res = null;
        for (int i = 0; i < NumStrokes; ++i) {
            if(InkStrokes[i].Erased == false){
                Rectangle r = GetStrokeRectCorrect(i);
                if (rc_res == null)
                    rc_res = new Rectangle(r);
                else
                    rc_res.add(r);
            }
        }
        if (rc_res == null)
            rc_res = new Rectangle(0, 0, 0, 0);
        return rc_res;
    }

    /**
     * Like getRealBounds but limited to the stroke indices in InkArray, whose elements must be
     * Integer or the cast throws ClassCastException. Duplicates do not change the result and
     * erased entries are skipped; returns null if none qualify.
     */
    public Rectangle BoundingBox(Vector InkArray) {
        int size = InkArray.size();
        int top = Integer.MAX_VALUE;
        int left = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        int right = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            int sid = ((Integer) InkArray.elementAt(i)).intValue();
            if (InkStrokes[sid].Erased != true) {
                int halfWidth = InkStrokes[sid].Width >> 1;
                int x1 = InkStrokes[sid].BoxLeft - halfWidth;
                int y1 = InkStrokes[sid].BoxUp - halfWidth;
                int x2 = InkStrokes[sid].BoxRight + halfWidth;
                int y2 = InkStrokes[sid].BoxDown + halfWidth;
                if (x1 < left)
                    left = x1;
                if (x2 > right)
                    right = x2;
                if (y1 < top)
                    top = y1;
                if (y2 > bottom)
                    bottom = y2;
            }
        }
        if (top == Integer.MAX_VALUE
                || left == Integer.MAX_VALUE
                || right == Integer.MIN_VALUE
                || bottom == Integer.MIN_VALUE)
            return null;
        return new Rectangle(left, top, right - left, bottom - top);
    }

}
