/*
 * Cuts a vector ink stroke along an eraser path into pieces lying outside the path and pieces
 * lying inside it. clipStroke resets the per-call fields, turns the stroke into a queue of
 * explicit commands, copies the commands before the index found by getFirstInBoundCommand without
 * splitting them, and sends each remaining draw command through processDrawCommand, which splits
 * it where its chord crosses the path. Each resulting segment is classed by whether its midpoint
 * lies in the path; a change of side commits the piece being built to the outside or inside list
 * and starts a new one. All working state lives in fields that clipStroke overwrites, so calls on
 * one clipper must not overlap.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VectorInkStrokePathClipper {
    public static final String TAG = "VectorInkStrokePathClipper";
    public static final boolean DEBUG = false;
    public static final boolean CLIP_BY_POINTS = false;

    public SegmentedPath _path;
    /**
     * Pieces outside the path, returned by clipStroke as what remains of the stroke.
     */
    public List<VectorInkStroke> _resultingStrokes;
    public List<VectorInkStroke> _clippedStrokes; // will get the eliminated strokes here
    /**
     * Commands still to process, consumed from the front by popCommand.
     */
    public List<VectorInkCommand> _commandQueue;

    /**
     * End point, width and timestamp of the last command taken in; a new piece starts from them
     * and splits interpolate from them.
     */
    public PUPointF _currentPoint;
    public float _currentWidth;
    public long _currentTimestamp;
    /**
     * Side of the path the piece being built lies on; it decides which list commitCurrentStroke
     * fills.
     */
    public boolean _insidePath;
    public VectorInkStroke _currentStroke;

    public VectorInkCommandPointsEnumerator _enumerator;

    public VectorInkStrokePathClipper(SegmentedPath aPath)
    {
        _path = aPath;
    }

    public final void commitCurrentStroke()
    {
        // The replacement stroke keeps the fixed-width flag and the color, so every piece draws
        // like the original.
        if (_insidePath)
            _clippedStrokes.add(_currentStroke);
        else
            _resultingStrokes.add(_currentStroke);

        _currentStroke = new VectorInkStroke(_currentStroke._fixWidth, _currentStroke._color);
    }

    public final void addCommandToCurrentStroke(VectorInkCommand command)
    {
        // moveTo commands are never stored; they only move the current point, and each piece's
        // moveTo is made below.
        if (!command.isMoveTo()) {
            // Test the midpoint of the segment against the path
            boolean newInsidePath = _path.containsPoint((_currentPoint.x + command._pt1.x) / 2.0f, (_currentPoint.y + command._pt1.y) / 2.0f);
            // For a curve the midpoint of the chord from the current point to the end point is
            // tested, not a point on the curve. Example: current point (0,0) and a lineTo (10,4)
            // test (5,2).
            if (newInsidePath != _insidePath) {
                if (!_currentStroke.isEmpty())
                    commitCurrentStroke();
                _insidePath = newInsidePath;
            }
            if (_currentStroke.isEmpty()) {
                // New stroke. Must have a moveTo command from last current point
                VectorInkCommand extraMoveTo = VectorInkCommand.moveTo(_currentPoint, _currentWidth, _currentTimestamp);
                _currentStroke.addCommand(extraMoveTo);
            }
            _currentStroke.addCommand(command);
        }
        _currentPoint = command._pt1;
        _currentWidth = command._width;
        _currentTimestamp = command._timestamp;
    }

    /**
     * Same as addCommandToCurrentStroke, except the caller states the side instead of the midpoint
     * test deciding it.
     */
    public final void addCommandToCurrentStrokeForced(VectorInkCommand command, boolean asInside)
    {
        if (!command.isMoveTo()) {
            boolean newInsidePath = asInside;

            if (newInsidePath != _insidePath) {
                if (!_currentStroke.isEmpty())
                    commitCurrentStroke();

                _insidePath = newInsidePath;
            }

            if (_currentStroke.isEmpty()) {
                // New stroke. Must have a moveTo command from last current point
                VectorInkCommand extraMoveTo = VectorInkCommand.moveTo(_currentPoint, _currentWidth, _currentTimestamp);
                _currentStroke.addCommand(extraMoveTo);
            }
            _currentStroke.addCommand(command);
        }
        _currentPoint = command._pt1;
        _currentWidth = command._width;
        _currentTimestamp = command._timestamp;
    }

    public final void processMoveToCommand(VectorInkCommand command, boolean pop)
    {
        // A moveTo takes the normal path, where it only updates the current point, width and
        // timestamp, so the next piece starts at the new position.
        addCommandToCurrentStroke(command);
    }

    public final void processDrawCommand(VectorInkCommand command)
    {
        // While outside, a segment whose points all lie beyond one side of the path's bounding
        // rectangle cannot cross the path, so it is added whole without the intersection search;
        // once inside, every segment is searched because it may leave the path.
        if (!_insidePath) {
            boolean invalidate;
            if (command.isCurveTo())
                invalidate = isInBoundCurve(_currentPoint, command._pt1, command._pt2);
            else
                invalidate = isInBoundLine(_currentPoint, command._pt1);
            if (!invalidate) {
                addCommandToCurrentStroke(command);
                return;
            }
        }

        VectorInkCommand currCmd = command;
        double lastT = 0;
        double[] intersectParams = new double[10];
        int nBreakPoints;

        // Intersections are found against the straight chord from the current point to the end
        // point, even for curves, as fractions along the whole command.
        nBreakPoints = _path.intersectsLineSegment(_currentPoint, command._pt1, intersectParams);

        if (nBreakPoints == 0) {
            // Non intersecting. Just add the command
            addCommandToCurrentStroke(command);
        } else {

            /* Split the command at each break point that is not too close to the ends
             * of the remaining part; the near part goes to the current stroke.
             */
            double t1;

            for (int i = 0; i < nBreakPoints; ++i) {
                // Rescales a fraction of the whole command to the part not yet emitted. Example:
                // breaks at 0.25 and 0.75 give t1 = 0.25, then (0.75 - 0.25) / (1 - 0.25) = 0.667
                // of the remainder. The formula assumes ascending fractions.
                t1 = (intersectParams[i] - lastT) * (1.0 / (1.0 - lastT));

                double d1 = Math.min(t1, 1.0 - t1);
                // After a split _currentPoint sits at the split point, so dx + dy is the Manhattan
                // length of the remaining part and d1 approximates the break's distance to its
                // nearer end. Example: a remainder from (0,0) to (10,0) with t1 = 0.02 gives d1 =
                // 0.2, below 0.5, so that break is skipped rather than leave a tiny piece.
                Float dx = Math.abs(_currentPoint.x - command._pt1.x);
                Float dy = Math.abs(_currentPoint.y - command._pt1.y);
                d1 *= dx + dy;

                if (!(d1 < 0.5)) {
                    VectorInkCommand[] cmdList = new VectorInkCommand[2];
                    // Splicing starts from the current point, width and timestamp, so the first
                    // half must be added, moving them to the split point, before the next break is
                    // rescaled.
                    spliceDrawCommand(currCmd, t1, cmdList, true);
                    addCommandToCurrentStroke(cmdList[0]);
                    currCmd = cmdList[1];
                    lastT = intersectParams[i];
                }
            }
            // Whatever follows the last accepted break, or the whole command if every break was
            // skipped, is added last.
            addCommandToCurrentStroke(currCmd);
        }


    }


    public final VectorInkCommand popCommand()
    {
        VectorInkCommand command = null;
        // Returns null once the queue is empty, which ends the loop in clipStroke.
        if (!_commandQueue.isEmpty())
            command = _commandQueue.remove(0);
        return command;
    }

    public float lerpf(float src, float dst, double t)
    {
        return (float)((dst - src) * t + src);
    }

    public long lerpl(long src, long dst, double t)
    {
        // The fractional part is truncated by the cast. Example: lerpl(100, 200, 0.25) gives 125.
        return src + (long)((dst - src) * t);
    }

    public void spliceDrawCommand(VectorInkCommand totalCommand, double t,
                                  VectorInkCommand[] cmdList, boolean correct)
    {
        // Width and timestamp at the split are interpolated with the uncorrected t, from the end
        // of the previous command to the end of this one.
        float newWidth = lerpf(_currentWidth, totalCommand._width, t);
        long newTimestamp = lerpl(_currentTimestamp, totalCommand._timestamp, t);
        VectorInkCommand firstCommand;
        VectorInkCommand secondCommand;

        // _pt1 is the end point and, for curves, _pt2 the single control point; the start is
        // always the current point.
        if (totalCommand.isLineTo()) {
            // Split the line between the current point and the end point
            PUPointF splitPt = _currentPoint.partwayPoint(totalCommand._pt1, t);
            firstCommand = VectorInkCommand.lineTo(splitPt, newWidth, newTimestamp);

            secondCommand = VectorInkCommand.lineTo(totalCommand._pt1, totalCommand._width, totalCommand._timestamp);
        } else {
            double corrT = t;
            // When correcting, map t onto the curve using the relative lengths
            // before and after the approximate middle of the curve.

            if (correct) {
                // Calculate lengths of left and right segments
                PUPointF midPt = _currentPoint.partwayPoint(totalCommand._pt2, 0.5).partwayPoint(totalCommand._pt2.partwayPoint(totalCommand._pt1, 0.5),0.5);
                // midPt is the curve point at parameter 0.5, made by two rounds of halfway points.
                // The distances on either side estimate the chord fraction leftFactor where that
                // point sits, and t maps linearly onto 0..0.5 below it and 0.5..1 above it.
                // Example: dist0 = 3 and dist1 = 1 give leftFactor 0.75; t = 0.5 maps to 0.333 and
                // t = 0.875 to 0.75.
                double dist0 = _currentPoint.distanceTo(midPt);
                double dist1 = midPt.distanceTo(totalCommand._pt1);

                double leftFactor = (dist0 / (dist0 + dist1));

                if (t > leftFactor)
                    corrT = (0.5 * ((((t - leftFactor) / (1.0 - leftFactor)) + 1.0)));
                else
                    corrT = (0.5 * (t / leftFactor));
            }

            // De Casteljau split at corrT: splitPt lies between start and control, pt1 between
            // control and end, and pt2 between those two is the point on the curve. The first half
            // ends at pt2 with control splitPt, the second runs on to the original end with
            // control pt1, together tracing the same curve.
            PUPointF splitPt = _currentPoint.partwayPoint(totalCommand._pt2, corrT);
            PUPointF pt1 = totalCommand._pt2.partwayPoint(totalCommand._pt1, corrT);
            PUPointF pt2 = splitPt.partwayPoint(pt1, corrT);
            firstCommand = VectorInkCommand.curveToPoint(pt2, splitPt, newWidth, newTimestamp);
            secondCommand = VectorInkCommand.curveToPoint(totalCommand._pt1, pt1, totalCommand._width, totalCommand._timestamp);
        }
        // With a null or shorter array the two halves are computed and dropped.
        if (cmdList != null && cmdList.length >= 2) {
            cmdList[0] = firstCommand;
            cmdList[1] = secondCommand;
        }
    }

    /**
     * Returns the index where clipping must begin, or -1 when no draw command can reach the path's
     * bounding rectangle; count counts every command, moveTo included, so it is the index of the
     * tested command.
     */
    public int getFirstInBoundCommand(VectorInkStroke vectorInkStroke) {
        VectorInkCommand command;
        int count = 0;
        PUPointF p0 = null;
        PUPointF p1 = new PUPointF();

        for (Iterator<VectorInkCommand> iter = vectorInkStroke._commands.iterator(); iter.hasNext();) {
            command = iter.next();
            switch(command._operation){
                case VectorInkCommand.COMMAND_MOVETO: // moveTo
                    p0 = command._pt1;
                    count++;
                    continue;
                case VectorInkCommand.COMMAND_LINETO: { // lineTo
                    if (isInBoundLine(p0, command._pt1)) {
                        // A first hit at index 0 or 1, the first segment after a leading moveTo,
                        // returns 0 so clipStroke copies nothing unsplit. Example: moveTo, a
                        // lineTo far away, then a lineTo near the path returns 2, and the first
                        // two commands are copied whole.
                        return count <= 1 ? 0 : count;
                    }
                    p0 = command._pt1;
                }
                break;
                case VectorInkCommand.COMMAND_CURVETO_REFLECTED: { // smooth curveTo
                    // Reflect the previous control point about the current point
                    PUPointF smoothedControl = new PUPointF();
                    // Reflects the previous control point through the current point, the same rule
                    // populateCommandQueueWithStroke uses, so the tested control matches the one
                    // later clipped. Example: point (4,4) and previous control (2,6) give (6,2).
                    smoothedControl.x = p0.x * 2.0f - p1.x;
                    smoothedControl.y = p0.y * 2.0f - p1.y;
                    if (isInBoundCurve(p0, command._pt1, smoothedControl)) {
                        return count;
                    }
                    p1 = smoothedControl;
                    p0 = command._pt1;
                }
                break;
                case VectorInkCommand.COMMAND_CURVETO: { // curveTo
                    if (isInBoundCurve(p0, command._pt1, command._pt2)) {
                        return count <= 1 ? 0 : count;
                    }
                    p0 = command._pt1;
                    p1 = command._pt2;
                }
                break;
            }

            count++;
        }

        return -1;
    }

    public final boolean isInBoundLine(PUPointF p0, PUPointF p1){
        RectF boundingRect = _path._boundingRect;
        float right = boundingRect.right;
        float bottom = boundingRect.bottom;
        // Rejects only when both ends lie beyond the same side of the path's bounding rectangle; a
        // diagonal segment passing near a corner can still return true, so true means only that
        // the segment might touch the path.
        if (((p0.x < boundingRect.left) && (p1.x < boundingRect.left))
                || ((p0.x> right) && (p1.x > right))
                || ((p0.y < boundingRect.top) && (p1.y < boundingRect.top))
                || ((p0.y > bottom) && (p1.y > bottom))
                ) {
            return false;
        }else{
            return true;
        }
    }

    public final boolean isInBoundCurve(PUPointF p0, PUPointF p1, PUPointF p2){
        RectF boundingRect = _path._boundingRect;
        float right = boundingRect.right;
        float bottom = boundingRect.bottom;
        // A quadratic curve stays inside the triangle of its start, control and end, so all three
        // lying beyond one side proves the curve misses the rectangle.
        if (((p0.x < boundingRect.left) && (p1.x < boundingRect.left) && (p2.x < boundingRect.left))
                || ((p0.x> right) && (p1.x > right) && (p2.x > right))
                || ((p0.y < boundingRect.top) && (p1.y < boundingRect.top) && (p2.y < boundingRect.top))
                || ((p0.y > bottom) && (p1.y > bottom) && (p2.y > bottom))
                ) {
            return false;
        }else{
            return true;
        }
    }

    public List<VectorInkStroke> clipStroke(VectorInkStroke vectorInkStroke, int firstInboundCmd, List<VectorInkStroke> clippedStrokes)
    {
        List<VectorInkStroke> result;
        // An empty stroke yields an empty outside list rather than null, and the caller's inside
        // list is cleared.
        if (vectorInkStroke.isEmpty()) {
            if (clippedStrokes != null) {
                clippedStrokes.clear();
            }
            return new ArrayList<VectorInkStroke>();
        }
        
        _currentStroke = new VectorInkStroke(vectorInkStroke._fixWidth, vectorInkStroke._color);
        _resultingStrokes = new ArrayList<VectorInkStroke>();
        _clippedStrokes = new ArrayList<VectorInkStroke>(); // will get the eliminated strokes here
        _commandQueue = populateCommandQueueWithStroke(vectorInkStroke);

        _currentPoint = null;
        _currentWidth = 0;
        _currentTimestamp = 0;
        // The starting side comes from the first command's point; later segments reclassify it by
        // their midpoints.
        _insidePath = _path.containsPoint(vectorInkStroke._commands.get(0)._pt1);

        // Commands before firstInboundCmd skip the intersection search, so they stay whole, though
        // the midpoint test still puts each on a side.
        for(int i=0; i<firstInboundCmd; ++i){
            VectorInkCommand command= popCommand();
            if (command == null)
                break;

            addCommandToCurrentStroke(command);
        }

        VectorInkCommand command;

        while ((command = popCommand()) != null) {
            // Queue entries are moveTo, lineTo or plain curveTo only, since smooth curves were
            // converted when the queue was built.
            if (command.isMoveTo()) {
                processMoveToCommand( command, true);
            } else if (command.isLineTo() || command.isCurveTo()) {
                processDrawCommand( command);
            }
        }



        if (!_currentStroke.isEmpty())
            commitCurrentStroke();

        // With no inside piece the path erased nothing, and null tells the caller to keep the
        // original stroke instead of the rebuilt copies.
        if (_clippedStrokes.isEmpty())
            return null; // unchanged stroke

        result = _resultingStrokes;
        if (clippedStrokes != null) {
            // Inside pieces are appended, not assigned, so the caller's list may already hold
            // earlier entries.
            clippedStrokes.addAll(_clippedStrokes);
        }
        return result;

    }

    public final List<VectorInkCommand> populateCommandQueueWithStroke(VectorInkStroke vectorInkStroke)
    {
        List<VectorInkCommand> result = new ArrayList<VectorInkCommand>(vectorInkStroke._commands.size());
        VectorInkCommand command;
        PointF p1 = new PUPointF(); //lead
        PointF p0 = null; //cursor

        for (Iterator<VectorInkCommand> iter = vectorInkStroke._commands.iterator(); iter.hasNext();) {
            command = iter.next();

            // Operations other than these four are left out of the queue.
            switch(command._operation){
                // moveTo falls through to the lineTo case, so both are copied as they are and both
                // set the cursor p0.
                case VectorInkCommand.COMMAND_MOVETO: // moveTo
                    p0 = command._pt1;
                case VectorInkCommand.COMMAND_LINETO: { // lineTo
                    result.add(command);
                    p0 = command._pt1;
                }
                break;
                case VectorInkCommand.COMMAND_CURVETO_REFLECTED: { // smooth curveTo
                    // Turn the smooth curve into a plain curve by reflecting the previous control point
                    PUPointF smoothedControl = new PUPointF();
                    // The smooth curve becomes an ordinary curve with the reflected control
                    // written out, so a split piece never depends on the command before it; p1
                    // then holds that control for a following smooth curve.
                    smoothedControl.x = p0.x * 2.0f - p1.x;
                    smoothedControl.y = p0.y * 2.0f - p1.y;
                    VectorInkCommand adaptedCommand = VectorInkCommand.curveToPoint(command._pt1, smoothedControl, command._width, command._timestamp);
                    result.add(adaptedCommand);
                    p1 = smoothedControl;
                    p0 = command._pt1;
                }
                break;
                case VectorInkCommand.COMMAND_CURVETO: { // curveTo
                    result.add(command);
                    p1 = command._pt2;
                    p0 = command._pt1;
                }
                break;
            }

        }

        return result;
    }
}
