/*
 * Holds one ink stroke as an ordered list of vector commands, each with an end point and a width.
 * The kinds are moveTo, lineTo, quadratic curve, and a curve whose control point is reflected from
 * the previous one. The stroke converts to and from binary property lists, two JSON forms and
 * InkML trace elements. The packed binary and the InkML text share a 32-bit pattern word from
 * getHeaderForStroke, which names a prefix, a repeated run and a suffix. Bounds, an Android Path
 * and a point cache are derived lazily from the commands. Shape helpers replace the commands with
 * generated outlines and keep anchor points for snapping.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.inkml.IInkMLEncoded;
import com.evernote.eninkcontrol.inkml.NestedInkMLHandler;
import com.evernote.eninkcontrol.inkml.SAXHelper;
import com.evernote.eninkcontrol.reco.penkit.PenkitPoint;
import com.evernote.eninkcontrol.util.FloatArray;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Commands, shape fields and cached render data are public and are changed directly. Encoding a
 * non-arrow stroke can rewrite the kinds of its commands, because getHeaderForStroke may turn
 * repeated explicit curves into reflected ones inside _commands.
 */
public class VectorInkStroke extends PageLayerStrokeObject
	implements IJSONEncoded, IBPlistEncoded, IInkMLEncoded
{
    public static final String TAG = "VectorInkStroke";
    public static final boolean DEBUG = false;

    /**
     * Static, so one arrow style applies to every stroke rebuilt through rebuildArrowPath. Values
     * 2 and 1 pick the two outline builders, and any other value picks the line arrow.
     */
    public static int _iShapeArrowStyle;

    /**
     * Order matters: each curve starts at the previous command's end point, and a reflected curve
     * also needs the previous control point. getHeaderForStroke rejects lists that don't start
     * with a moveTo, so the packed and InkML text forms write no commands for them.
     */
    public List<VectorInkCommand> _commands = new ArrayList<VectorInkCommand>();
	/**
	 * Render points produced by generatePointsCache. hasCache reports whether it is set, and
	 * clear() drops it.
	 */
	public float[] _pointsCache = null;	
    /**
     * Anchor coordinates as x,y pairs, set by updateToShape and read by getAdjustedShapePoint.
     * They hold polygon vertices, the arrow's two end points, a circle's center and one rim point,
     * or an ellipse's center and four axis ends.
     */
    public float[] _shapePoints = null;
	/**
	 * Built lazily by getStrokePath. Null means either not built yet or dropped by
	 * clearPath/clear.
	 */
	public Path _path = null;
	/**
	 * Mean command width, stored by getStrokePath. fillSubStrokePath(List) gives this width to
	 * every point it emits, whatever each command's own width is.
	 */
	public float _midWidth = 0;
	/**
	 * Width written by every encoder. scaleTraceWidths and itemWithTransformation rescale it
	 * together with the command widths.
	 */
	public float _fixWidth = 0;
	/**
	 * ARGB color. For the highlighter type (11), onStrokeDecoded forces the alpha to 0x7F, and
	 * three of the encoders write the color with alpha 0xFF.
	 */
	public int _color = 0;
    /**
     * Fill ARGB, where 0 means no fill. A value of 0 is left out of every encoding, and the
     * readers default to 0, so the omission round-trips.
     */
    public int _fillColor = 0;
    public int _strokeType = STROKE_TYPE_STD;
    public boolean _bSelected = false;
    public boolean _bClosed = false;

    /**
     * Holds the bounds of every command end point plus every curve control point.
     * addCommandToBoundingRect grows it, and getBoundingRect rebuilds it when it is zero.
     */
    public PURectF _boundingRect = new PURectF();
    /**
     * Scratch rect reused by isSegmentCrossesRect for the width-inflated hit area.
     */
    public PURectF _wrkRect = new PURectF();

    /**
     * Control point of the most recent curve, needed to mirror the next reflected curve.
     * Bounding-rect growth and hit testing share it, so each resets it before walking the
     * commands.
     */
    public PUPointF _lastCurveControlPt = null;
    /**
     * End point of the last command processed by addCommandToBoundingRect or
     * checkCommandCrossingRect, which is the start of the next segment.
     */
    public PUPointF _lastPt = null;
    /**
     * Scratch point for reflected controls. _lastCurveControlPt may alias it, so its value holds
     * only until the next reflected command overwrites it.
     */
    public PUPointF _wrkPoint = new PUPointF();

	/**
	 * Scale between InkML integers and coordinates: 12.34 is written as 1234 and divided by this
	 * factor when read.
	 */
	public static final int INT_FACTOR = 100;

	// Constants for serialization
	
    public static final boolean SAVE_CMDS_AS_BASE64  = true;
	/**
	 * Both flags are constants, so USE_BEZIERS_ONLY_IN_ARROW evaluates to true.
	 */
	public static final boolean USE_BASE64_FOR_SHAPES = false;
	
    /**
     * Attribute keys shared by the JSON, property-list and InkML readers and writers. Renaming one
     * changes every stored format at once.
     */
    public static final String META_ATTR_FIXWIDTH      = "fixWidth";
    public static final String META_ATTR_COLOR         = "color";
	public static final String META_ATTR_COMMANDS      = "path";
	public static final String META_ATTR_COMMANDS_64   = "pathData";	
	public static final String META_ATTR_ARGB          = "argb";
	public static final String META_ATTR_CMDSPATTERN   = "cmdsPattern";
    public static final String META_ATTR_STROKETYPE    = "strokeType";
    public static final String META_ATTR_FILLCOLOR     = "fillColor";
    public static final String META_ATTR_CLOSED        = "closed";
    public static final String META_ATTR_SHAPE_POINTS  = "shapePoints";
	
    /**
     * Prefix codes sit in bits 29 to 31 of the pattern word and name the leading commands stored
     * before the run. M is moveTo, L is lineTo and Q is a curve with an explicit control point. In
     * a mixed run the same values serve as per-entry type bytes.
     */
    public static final int CMD_DATA_PREFIX_NONE         = 0;
    public static final int CMD_DATA_PREFIX_M            = 1;
    public static final int CMD_DATA_PREFIX_MLQ          = 2;
    public static final int CMD_DATA_PREFIX_MQQ          = 3;
    public static final int CMD_DATA_PREFIX_MQ           = 4;
    public static final int CMD_DATA_PREFIX_ML           = 5;

    /**
     * Repeat codes sit in bits 26 to 28 and name the single command kind of the run. T is the
     * reflected curve, and MIX means each entry carries its own type byte.
     */
    public static final int CMD_DATA_REPEAT_NONE         = 0;
    public static final int CMD_DATA_REPEAT_M            = 1;
    public static final int CMD_DATA_REPEAT_L            = 2;
    public static final int CMD_DATA_REPEAT_Q            = 3;
    public static final int CMD_DATA_REPEAT_T            = 4;
    public static final int CMD_DATA_REPEAT_MIX          = 5;

    /**
     * Suffix codes sit in bits 24 and 25 and name the one trailing command. The low 24 bits of the
     * word hold the run length.
     */
    public static final int CMD_DATA_SUFFIX_NONE         = 0;
    public static final int CMD_DATA_SUFFIX_L            = 1;    // trailing lineTo
    public static final int CMD_DATA_SUFFIX_Q            = 2;    // trailing curveTo

    /**
     * Stroke kinds stored with the stroke. The shape kinds choose the snapping rules in
     * getAdjustedShapePoint, and ARROW also changes how curves are packed.
     */
    public static final int STROKE_TYPE_STD            = 0;
    public static final int STROKE_TYPE_SHAPE_TRIG     = 1;
    public static final int STROKE_TYPE_SHAPE_TRIANGLE = 2;
    public static final int STROKE_TYPE_SHAPE_RECTANGLE= 3;
    public static final int STROKE_TYPE_SHAPE_ARROW    = 4;
    public static final int STROKE_TYPE_SHAPE_POLYLINE = 5;
    public static final int STROKE_TYPE_SHAPE_CIRCLE   = 6;
    public static final int STROKE_TYPE_SHAPE_ELLIPSE  = 7;
    public static final int STROKE_TYPE_CUSTOM         = 10;
    public static final int STROKE_TYPE_IOS_HIGHLIGHTER= 11;

    /**
     * Alpha byte for generated shape fills. A value of 0 makes the fill fully transparent while
     * keeping the stroke's RGB.
     */
    public static final int SHAPE_FILL_ALPHA          = 0x00;
    public static final boolean USE_BEZIERS_ONLY_IN_ARROW   = true && !USE_BASE64_FOR_SHAPES;   // if true Bezier path is generated for arrow

    /**
     * Starts with no commands; addCommand fills the list and grows the bounds as it goes.
     */
    public VectorInkStroke(float fixWidth, int color)
    {
        _fixWidth = fixWidth;
        _color = color;
    }

	public VectorInkStroke(PageLayerStrokeObject copiedStroke)
	{
		this(copiedStroke, false);
	}
	
	/**
	 * Copies style, the closed flag and shape points from another stroke. The source must be a
	 * VectorInkStroke, or the cast throws ClassCastException. With skipCommands the copy starts
	 * empty, so the transform helpers can add converted commands themselves.
	 */
	public VectorInkStroke(PageLayerStrokeObject copiedStroke, boolean skipCommands)
	{
		super();
		VectorInkStroke fromStroke = (VectorInkStroke)copiedStroke;
        _bSelected = fromStroke._bSelected;
        _fixWidth = fromStroke._fixWidth;
        _color = fromStroke._color;
        _fillColor = fromStroke._fillColor;
        _bClosed = fromStroke._bClosed;
        _strokeType = fromStroke._strokeType;

        // copy _shapePoints
        float[] aFromShapePoints = fromStroke._shapePoints;
        if (aFromShapePoints != null)
            _shapePoints = Arrays.copyOf(aFromShapePoints, aFromShapePoints.length);

		if (!skipCommands) {
            List<VectorInkCommand> fromCommands = fromStroke._commands;
			for(VectorInkCommand aCmd: fromCommands) {
				// Each command is duplicated through VectorInkCommand's copy constructor rather
				// than shared with the source.
				_commands.add(new VectorInkCommand(aCmd));
			}
			// Builds the bounds for the copied commands. _midWidth, _path and the point cache are
			// not copied and keep their field defaults.
			getBoundingRect();
		}
	}
	
	public VectorInkStroke(JSONObject fromJSONObject) throws JSONException
	{
		super();
		decodeFromJSON(fromJSONObject);
	}

	/**
	 * With bIgnoreObjectSpecifier true, the reader is already inside the stroke's object, so
	 * readJSON neither opens nor closes one.
	 */
	public VectorInkStroke(JsonReader reader, boolean bIgnoreObjectSpecifier) throws JSONException
	{
		super();
		readJSON(reader, bIgnoreObjectSpecifier);
	}

	public VectorInkStroke(BPListObject bplist)
	{
		super();
		decodeFromBPList(bplist);
	}

	/**
	 * Reads the trace element's attributes. Command text that isn't Base64 is parsed later by a
	 * StrokeDataHandler.
	 */
	public VectorInkStroke(XMLReader parser, ContentHandler parentHandler, String prefix, String localName, Attributes attr) throws SAXException
	{
		super();
		decodeFromInkML(parser, parentHandler, prefix, localName, attr);
	}
	
  
    /**
     * Scans x,y pairs from index startPt up to but not including endPt, and reports the first pair
     * within size of (x, y), not the nearest one. outResult[0..2] receives x, y and the distance.
     * The extra 0.01 lets a point exactly size away match: with size 5, the point (3,4) seen from
     * (0,0) is at distance 5, which is below 5.01.
     */
    public static boolean findClosePoint(float x, float y, float size, float[] ptsArray, int startPt, int endPt, float[] outResult)
    {
        float fMax = size + 0.01f;
        for(int a=startPt; a<endPt; a+=2) {
            float xx = ptsArray[a];
            float yy = ptsArray[a+1];
            float dist = (float)Math.hypot(xx-x, yy-y);
            if (dist < fMax) {
                outResult[0] = xx;
                outResult[1] = yy;
                outResult[2] = dist;
                return true;
            }
        }
        return false;
    }

    /**
     * Same test, applied to the midpoints of consecutive pairs, that is, to side centers; for
     * example, (0,0) and (10,0) give (5,0). With bClosedLines, the closing side from the last pair
     * back to the first is tried too. startPt must index a valid pair, since it is read before the
     * loop.
     */
    public static boolean findCloseSidePoint(float x, float y, float size, float[] ptsArray, int startPt, int endPt, float[] outResult, boolean bClosedLines)
    {
        float x1 = ptsArray[startPt];
        float y1 = ptsArray[startPt+1];

        float fMax = size + 0.01f;
        for(int a=startPt+2; a<endPt; a+=2) {
            float x2 = ptsArray[a];
            float y2 = ptsArray[a+1];
            float xx = (x1+x2)/2;
            float yy = (y1+y2)/2;
            float dist = (float)Math.hypot(xx-x, yy-y);
            // x1,y1 advance on every step. When the loop ends without a match they hold the last
            // pair, which the closing-side test below needs.
            x1 = x2;
            y1 = y2;
            if (dist < fMax) {
                outResult[0] = xx;
                outResult[1] = yy;
                outResult[2] = dist;
                return true;
            }
        }

        if (bClosedLines) {
            // Midpoint of the closing side, between the last pair (now in x1,y1) and the first
            // pair.
            float xx = (ptsArray[startPt]+x1)/2;
            float yy = (ptsArray[startPt+1]+y1)/2;
            float dist = (float)Math.hypot(xx-x, yy-y);
            if (dist < fMax) {
                outResult[0] = xx;
                outResult[1] = yy;
                outResult[2] = dist;
                return true;
            }
        }

        return false;
    }

	/**
	 * Appends the command and grows the bounds incrementally. A reflected curve reads _lastPt and
	 * _lastCurveControlPt, which at that point still describe the previously added command.
	 */
	@Override
	public void addCommand(final VectorInkCommand command)
	{
		_commands.add(command);
		addCommandToBoundingRect(command);
	}

    /**
     * Unites the end point and, for curves, the control point into _boundingRect. A quadratic
     * curve stays inside the triangle of its start, control and end points, so the rect contains
     * the curve, possibly with some margin. MoveTo and lineTo leave _lastCurveControlPt unchanged,
     * so a later reflected curve mirrors the last curve's control.
     */
    public final void addCommandToBoundingRect(final VectorInkCommand cmd)
    {
        switch (cmd._operation) {
            case VectorInkCommand.COMMAND_CURVETO: {
                // curveTo: control point of the curve is added to the rect
                PUPointF midPt = cmd._pt2;
                _lastCurveControlPt = midPt;
                _boundingRect.union(midPt.x, midPt.y);
                break;
            }
            case VectorInkCommand.COMMAND_CURVETO_REFLECTED: {
                // reflected curveTo without previous curve control point: the control point is the last point
                if (_lastCurveControlPt == null) {
                    _lastCurveControlPt = _lastPt;
                    break;
                }
                (_wrkPoint).set(
                        (_lastPt.x * 2 - _lastCurveControlPt.x),
                        (_lastPt.y * 2 - _lastCurveControlPt.y)
                );
                // _wrkPoint holds the previous control mirrored through the start point; for
                // example, start (4,0) and control (2,2) give (6,-2). It becomes the new control,
                // and the next reflected command reads it before overwriting it.
                _lastCurveControlPt = _wrkPoint;
                _boundingRect.union(_wrkPoint.x, _wrkPoint.y);
                break;
            }
        }
        // finish point of every command
        PUPointF endPt = cmd._pt1;
        (_lastPt) = endPt;
        _boundingRect.union(endPt.x, endPt.y);
        // exclude bounding rect with zero height or width to avoid problem with rectangle collision.
        if (_boundingRect.isEmpty()) {
            _boundingRect.right += 0.0001f;
            _boundingRect.bottom += 0.0001f;
        }
    }

    /**
     * Replaces the cubic P0..P3 in pts10[0..7] in place with two quadratic pieces split at t =
     * 0.5. Afterwards [0..1] is still P0, [2..3] is the first control, [4..5] the cubic's
     * midpoint, [6..7] the second control and [8..9] P3. Arrays shorter than 10 are left untouched
     * and false is returned. The helper terms are computed before any slot is overwritten.
     */
    public final boolean approximateCubicBezier(float[] pts10) {
        if (pts10.length < 10)
            return false;

        // convert cubic Bezier curve to two quad curves

        double pt0_cqx = (pts10[0] - 3*pts10[2] + 3*pts10[4] - pts10[6])/16.0f;
        double pt0_cqy = (pts10[1] - 3*pts10[3] + 3*pts10[5] - pts10[7])/16.0f;
        double pt1_cqx = (3*pts10[0] + 9*pts10[2] - 3*pts10[4] - pts10[6])/16.0f;
        double pt1_cqy = (3*pts10[1] + 9*pts10[3] - 3*pts10[5] - pts10[7])/16.0f;
        double pt2_cqx = (-3*pts10[0] + 3*pts10[2] + 3*pts10[4] + 5*pts10[6])/16.0f;
        double pt2_cqy = (-3*pts10[1] + 3*pts10[3] + 3*pts10[5] + 5*pts10[7])/16.0f;

        // middle point of the cubic curve
        pts10[4] = (float)(pts10[0]*0.125 + pts10[2]*0.375 + pts10[4]*0.375 + pts10[6]*0.125);
        pts10[5] = (float)(pts10[1]*0.125 + pts10[3]*0.375 + pts10[5]*0.375 + pts10[7]*0.125);
        // P3 is copied to the end slot before [6..7] are overwritten with the second control.
        pts10[8] = pts10[6];
        pts10[9] = pts10[7];

        // calc qc coordinates
        pts10[2] = (float)(pt0_cqx*0.5 + pt1_cqx + pts10[4]*0.5);
        pts10[3] = (float)(pt0_cqy*0.5 + pt1_cqy + pts10[5]*0.5);
        // Worked on x only for a straight cubic 0, 1, 2, 3: the helper terms are 0, 0 and 1.5, and
        // the midpoint is 1.5. The controls therefore become 0.75 and 2.25, each halfway along its
        // half of the line.
        pts10[6] = (float)(pt0_cqx*1.5 + pt2_cqx + pts10[4]*0.5);
        pts10[7] = (float)(pt0_cqy*1.5 + pt2_cqy + pts10[5]*0.5);

        return true;
    }
	


    /**
     * Arithmetic mean of the command widths, or 0 for an empty stroke. updateToShape uses it so
     * generated shapes keep the drawn stroke's thickness.
     */
    public final float calcAverageWidth()
    {
        int aCount = 0;
        float aWidth = 0;
        for(VectorInkCommand cmd: _commands) {
            aCount++;
            aWidth += cmd._width;
        }
        if (aCount < 1)
            return 0;

        aWidth /= aCount;
        return aWidth;
    }

    /**
     * Tests one command against rect using _lastPt as the segment start, then advances _lastPt.
     * Commands must be fed in order from a reset state, as isUnderPoint does. A moveTo only moves
     * _lastPt. A curve is treated as two segments that meet at its t = 0.5 point, (start +
     * 2·control + end)/4, and every segment is widened by the command width.
     */
    public final boolean checkCommandCrossingRect(VectorInkCommand cmd, PURectF rect)
    {
        final PUPointF pt0 = _lastPt;
        final PUPointF pt1 = cmd._pt1;

        switch(cmd._operation) {
            case VectorInkCommand.COMMAND_LINETO:
                if (isSegmentCrossesRect(pt0.x, pt0.y, pt1.x, pt1.y, cmd._width, rect))
                    return true;
                break;
            case VectorInkCommand.COMMAND_CURVETO:
            case VectorInkCommand.COMMAND_CURVETO_REFLECTED: {
                PUPointF cp1;
                if (cmd._operation == VectorInkCommand.COMMAND_CURVETO_REFLECTED) {
                    (_wrkPoint).set(
                            (_lastPt.x * 2 - _lastCurveControlPt.x),
                            (_lastPt.y * 2 - _lastCurveControlPt.y)
                    );
                    cp1 = _wrkPoint;
                } else {
                    cp1 = cmd._pt2;
                }
                // Kept for the next reflected curve, which mirrors this control.
                _lastCurveControlPt = cp1;
                // Example: start (0,0), control (2,2) and end (4,0) give the curve point (2,1).
                float px = (2* cp1.x + pt0.x + pt1.x)/4;
                float py = (2* cp1.y + pt0.y + pt1.y)/4;
                if (isSegmentCrossesRect(pt0.x, pt0.y, px, py, cmd._width, rect) || isSegmentCrossesRect(pt1.x, pt1.y, px, py, cmd._width, rect))
                    return true;
                break;
            }
        }
        // Reached only when nothing crossed. After a hit the caller stops, so _lastPt keeps the
        // previous command's end.
        _lastPt = cmd._pt1;

        return false;
    }

    /**
     * Empties the commands and every cached product, and resets bounds tracking so the next
     * addCommand starts fresh.
     */
    @Override
    public void clear()
    {
        _commands.clear();
        clearBoundingRect();
        _pointsCache = null;
        _path = null;
    }

    public void clearBoundingRect()
    {
        _boundingRect.setEmpty();
        _lastCurveControlPt = null;
        _lastPt = null;
    }

    /**
     * Drops only the Path, so getStrokePath rebuilds it and recomputes _midWidth.
     */
    @Override
    public void clearPath()
    {
        _path = null;
    }

    /**
     * Thin Base64 wrapper. Base64.decode throws IllegalArgumentException on bad Base64 text, while
     * bad packed data yields an empty list.
     */
    public final List<VectorInkCommand> decodeCommandsFromBase64String(String base64Str)
    {
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        List<VectorInkCommand> commands = decodeCommandsFromBytesArray(bytes);
        return commands;
    }

    /**
     * Reverses encodeCommandsBytes. The bytes may hold several blocks, each a little-endian
     * pattern word followed by its prefix commands, run and suffix, and the loop reads blocks
     * until the bytes run out. Every decoded command gets timestamp 0. Any exception, such as a
     * BufferUnderflowException from truncated data, empties the result, so a partly decoded stroke
     * is never returned.
     */
    public final List<VectorInkCommand> decodeCommandsFromBytesArray(byte[] inputBytes)
    {
        List<VectorInkCommand> aResultPath = new ArrayList<>();

        ByteBuffer buf = ByteBuffer.wrap(inputBytes).order(ByteOrder.LITTLE_ENDIAN);
        int aPathDataTotalBytes = buf.capacity();
        try {
            while(buf.position() < aPathDataTotalBytes) {
                // Example: the word 0xA9000003 splits into prefix 5 (ML), repeat 2 (L), suffix 1
                // (L) and run length 3. Masking after each shift removes the copies of the sign
                // bit that the arithmetic shift brings in.
                int aCommand = buf.getInt();
                int aPrefixCode = (aCommand >> 29) & 0x07; // const
                int aRepeatCode = (aCommand >> 26) & 0x07; // const
                int aSuffixCode = (aCommand >> 24) & 0x03; // const
                int aRepeatCounter = aCommand & 0x00FFFFFF; // const

                // process prefix
                switch (aPrefixCode) {
                    case CMD_DATA_PREFIX_NONE:
                        break;
                    case CMD_DATA_PREFIX_M: {
                        // Java evaluates arguments left to right, so the getFloat calls consume
                        // the floats in stored order. For moveTo and lineTo that is x, y, width.
                        // For curves it is end point, control point, width, the order
                        // encodeCommandsBytes writes.
                        aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        break;
                    }
                    case CMD_DATA_PREFIX_ML: {
                        aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        aResultPath.add(VectorInkCommand.lineTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        break;
                    }
                    case CMD_DATA_PREFIX_MLQ: {
                        aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        aResultPath.add(VectorInkCommand.lineTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        break;
                    }
                    case CMD_DATA_PREFIX_MQQ: {
                        aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        break;
                    }
                    case CMD_DATA_PREFIX_MQ: {
                        aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                        break;
                    }
                }

                // repeat many commands once
                if (aRepeatCounter > 0) {
                    switch (aRepeatCode) {
                        case CMD_DATA_REPEAT_NONE:
                            break;
                        case CMD_DATA_REPEAT_M: {
                            // optimize repeated moveTo
                            for(int ii=0; ii<aRepeatCounter; ii++)
                                aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                            break;
                        }
                        case CMD_DATA_REPEAT_L: {
                            // optimize repeated lineTo
                            for(int ii=0; ii<aRepeatCounter; ii++) {
                                aResultPath.add(VectorInkCommand.lineTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                            }
                            break;
                        }
                        case CMD_DATA_REPEAT_Q: {
                            // optimize repeated curveTo
                            for(int ii=0; ii<aRepeatCounter; ii++)
                                aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                            break;
                        }
                        case CMD_DATA_REPEAT_T: {
                            // optimize repeated reflected curveTo
                            for(int ii=0; ii<aRepeatCounter; ii++) {
                                aResultPath.add(VectorInkCommand.curveToPointReflectingControl(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                            }
                            break;
                        }
                        case CMD_DATA_REPEAT_MIX: {
                            for(int ii=0; ii<aRepeatCounter; ii++) {
                                // Each mixed entry starts with one type byte. Values 1 to 4 select
                                // moveTo, lineTo, curveTo and reflected curveTo, and any other
                                // value adds no command.
                                int aDataType = buf.get();
                                switch(aDataType) {
                                    case CMD_DATA_PREFIX_M:
                                        // mix MT detected, add moveTo
                                        aResultPath.add(VectorInkCommand.moveTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                                        break;
                                    case CMD_DATA_PREFIX_MLQ:
                                        // mix LT detected, add lineTo
                                        aResultPath.add(VectorInkCommand.lineTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                                        break;
                                    case CMD_DATA_PREFIX_MQQ:
                                        // mix Q detected, add curveTo
                                        aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                                        break;
                                    case CMD_DATA_PREFIX_MQ:
                                        // mix T detected, add reflected curveTo
                                        aResultPath.add(VectorInkCommand.curveToPointReflectingControl(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                                        break;
                                }
                            }
                            break;
                        }
                    }
                }

                // process suffix
                switch(aSuffixCode) {
                case CMD_DATA_SUFFIX_NONE:
                    break;
                case CMD_DATA_SUFFIX_L:
                    aResultPath.add(VectorInkCommand.lineTo(buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                    break;
                case CMD_DATA_SUFFIX_Q:
                    aResultPath.add(VectorInkCommand.curveToPoint(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat(), 0));
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.v("============= decodeCommandsFromBase64String(): exception while decoding");
            // clear array in case of incorrect data
            aResultPath.clear();
        }

        return aResultPath;
    }

    // IBPlistEncoded
    @Override
	public void decodeFromBPList(BPListObject bplObj)
	{
		// Color and fixWidth are read with get, and the other keys use opt with defaults. Commands
		// come only from the packed pathData bytes. A text 'path' attribute throws
		// RuntimeException, and if neither key is present the stroke has no commands.
		BPListDictObject bplist = (BPListDictObject)bplObj;
		_color = bplist.getColor(META_ATTR_COLOR);
		_strokeType = bplist.optInt(META_ATTR_STROKETYPE, STROKE_TYPE_STD);
        _fillColor = bplist.optColor(META_ATTR_FILLCOLOR, 0);
        _bClosed = bplist.optBoolean(META_ATTR_CLOSED, false);
		_fixWidth = bplist.getFloat(META_ATTR_FIXWIDTH);
	
		byte[] cmdData = bplist.optByteArray(META_ATTR_COMMANDS_64, null);
		if (cmdData != null) {
			_commands = decodeCommandsFromBytesArray(cmdData);
		}
		else {
		    String cmdStr = bplist.optString(META_ATTR_COMMANDS, null);
		    if (cmdStr != null) {
				throw new RuntimeException("decodeFromBPList(): 'path' attribute commands not supported");
			}
			else {
				_commands.clear();
			}
		}

        // Rebuilds the bounds from the decoded commands, then applies the highlighter color rule.
        getBoundingRect();
        onStrokeDecoded();
	}
	
	
	// IInkMLEncoded
	@Override
	public void decodeFromInkML(XMLReader parser, ContentHandler parentHandler, String prefix, String localName, Attributes attr) throws SAXException
	{
		// Reads the attributes in the given namespace. If the Base64 pathData attribute is
		// present, commands come from it. Otherwise a StrokeDataHandler is created with the
		// cmdsPattern attribute (0 when absent), and it parses the trace text into _commands.
		// Shape points come from their own attribute either way.
		String ns = "http://www.evernote.com/2013/InkNote";
		_color = SAXHelper.getInt(attr, ns, META_ATTR_COLOR);
		_strokeType = SAXHelper.optInt(attr, ns, META_ATTR_STROKETYPE, STROKE_TYPE_STD);
		_fillColor = SAXHelper.optInt(attr, ns, META_ATTR_FILLCOLOR, 0);
		_bClosed = SAXHelper.optBoolean(attr, ns, META_ATTR_CLOSED, false);
		_fixWidth = SAXHelper.getFloat(attr, ns, META_ATTR_FIXWIDTH);
		// Cleared first because the text path later appends to _commands rather than replacing it.
		_commands.clear();
		String aBase64Str = SAXHelper.optString(attr, ns, META_ATTR_COMMANDS_64, null);
		if (aBase64Str != null) {
			_commands = decodeCommandsFromBase64String(aBase64Str);
			getBoundingRect();
		} else {
			int aCmdsPattern = SAXHelper.optInt(attr, ns, META_ATTR_CMDSPATTERN, 0);
			// The commands parsed from the trace text are added when the handler's endElement sees
			// the end of the trace, which happens after this method returns.
			new StrokeDataHandler(parser, parentHandler, prefix, aCmdsPattern);
		}

        aBase64Str = SAXHelper.optString(attr, ns, META_ATTR_SHAPE_POINTS, null);
        if (aBase64Str != null)
            _shapePoints = FloatArray.decodeStringToArray(aBase64Str);

        // Runs before any trace text is parsed. That causes no problem, because it only changes
        // the color.
        onStrokeDecoded();
	}
	
	
	// IJSONEncoded
	@Override
	public void decodeFromJSON(JSONObject fromJSONObject) throws JSONException 
	{
		// Reads the object form. Color and fillColor are nested objects holding an integer argb,
		// fixWidth is required, and commands come from the SVG-like 'path' string and are appended
		// to _commands. optString returns an empty string for a missing key, which parses to no
		// commands. This decoder doesn't build the bounds here.
		JSONObject colorObj = fromJSONObject.getJSONObject(META_ATTR_COLOR);
		_color = colorObj.getInt(META_ATTR_ARGB);
		_strokeType = fromJSONObject.optInt(META_ATTR_STROKETYPE, STROKE_TYPE_STD);
		JSONObject aFillColorObj = fromJSONObject.optJSONObject(META_ATTR_FILLCOLOR);
		if (aFillColorObj != null)
			_fillColor = aFillColorObj.getInt(META_ATTR_ARGB);
        _bClosed = fromJSONObject.optBoolean(META_ATTR_CLOSED, false);
		_fixWidth = (float)fromJSONObject.getDouble(META_ATTR_FIXWIDTH);
		String commands = fromJSONObject.optString(META_ATTR_COMMANDS);
        if (commands != null) {
            PathParser parser = new PathParser();
            if (!parser.parseSvgFloatPath(commands, _commands)) {
                // An unknown letter in the path makes the parser return false, which surfaces here
                // as a JSONException.
                throw new JSONException("VectorInkStroke:readJSON(): stroke parsing error");
            }
        }
	
        onStrokeDecoded();
	}
	
	/**
	 * Returns an empty string, not null, when the commands can't be packed. The pathData value ""
	 * decodes back to no commands.
	 */
	public final String encodeCommandsBase64String()
	{
        byte[] aCmdsData = encodeCommandsBytes();
        if (aCmdsData == null)
            return "";
        String aCmdsStr = Base64.encodeToString(aCmdsData, Base64.DEFAULT);
        return aCmdsStr;
	}

    /**
     * Packs the commands as a little-endian header word followed by raw floats. moveTo, lineTo and
     * reflected curves store x, y, width. Explicit curves store x, y, control x, control y, width.
     * Returns null when no pattern fits, or when the bytes written differ from the size predicted
     * by the pattern. As in encodeToInkML, arrows keep their curves with explicit control points;
     * for other strokes repeated curves become reflected ones in this stroke itself.
     */
    public final byte[] encodeCommandsBytes()
    {
        // For non-arrow strokes, getHeaderForStroke may rewrite repeated explicit curves as
        // reflected ones. A zero pattern means no supported layout fits.
        int aCommandsPattern = getHeaderForStroke(_strokeType != STROKE_TYPE_SHAPE_ARROW);
        if (aCommandsPattern == 0)
            return null;

        int aPrefixType = (aCommandsPattern >> 29) & 0x07;
        int aRepeatType = (aCommandsPattern >> 26) & 0x07;
        int aSuffixType = (aCommandsPattern >> 24) & 0x03;
        int aRepeatCounter = aCommandsPattern & 0x00FFFFFF;

        // prefix and suffix size in 8-byte units (curveTo takes two units)
        int aExtraUnits;
        // Units are 8 bytes, and each command also costs a base of 4 bytes. MoveTo, lineTo and
        // reflected curves take one unit (12 bytes, 3 floats), and explicit curves take two (20
        // bytes, 5 floats). Prefix MQQ is therefore 1 + 2 + 2 = 5 units.
        switch (aSuffixType) {
            case CMD_DATA_SUFFIX_NONE:
                aExtraUnits = 0;
                break;
            case CMD_DATA_SUFFIX_L:
                aExtraUnits = 1;
                break;
            case CMD_DATA_SUFFIX_Q:
                aExtraUnits = 2;
                break;
            default:
                Logger.v("============= encodeCommandsBase64String(): nonstandard suffix");
                return null;
        }
        switch (aPrefixType) {
            case CMD_DATA_PREFIX_NONE:
                break;
            case CMD_DATA_PREFIX_M:
                aExtraUnits += 1;
                break;
            case CMD_DATA_PREFIX_MLQ:
                aExtraUnits += 4;
                break;
            case CMD_DATA_PREFIX_MQQ:
                aExtraUnits += 5;
                break;
            case CMD_DATA_PREFIX_MQ:
                aExtraUnits += 3;
                break;
            case CMD_DATA_PREFIX_ML:
                aExtraUnits += 2;
                break;
            default:
                Logger.v("============= encodeCommandsBase64String(): nonstandard prefix");
                return null;
        }

        // The base of 4 bytes per command in the formula below covers every command, prefix and
        // suffix ones included.
        int aCmdCount = _commands.size();
        int aAllocBytes;
        // Example: M plus five lineTo uses prefix ML (2 units), suffix L (1 unit) and repeat 3,
        // giving (3 + 3) * 8 + 4 + 6 * 4 = 76 bytes. That equals the 4-byte header plus six
        // 12-byte commands. A repeated run counts one unit per command for lineTo and reflected
        // curves, and two for curves with explicit control points.
        if (aRepeatType == CMD_DATA_REPEAT_MIX) {
            // Mixed runs are sized entry by entry: 13 bytes for each 3-float entry and 21 for each
            // curve, type byte included, plus the 4-byte header.
            aAllocBytes = getMixCmdsSaveSize(0, aCmdCount) + 4;
        } else {
            // 4 bytes header + 4 bytes per command + 8 bytes per unit of prefix, suffix and repeated commands
            aAllocBytes = (aExtraUnits + aRepeatCounter * (aRepeatType == CMD_DATA_REPEAT_Q ? 2 : 1)) * 8 + 4 + aCmdCount * 4;
        }

        // Example for the curved outline arrow, a moveTo followed by ten explicit curves: prefix
        // MQQ is 5 units, suffix Q is 2 units, and the run of 7 curves is 14 units. That gives (7
        // + 14) * 8 + 4 + 11 * 4 = 216 bytes, which equals the header plus 12 + 10 * 20.
        ByteBuffer buf = ByteBuffer.allocate(aAllocBytes).order(ByteOrder.LITTLE_ENDIAN);
        buf.position(0);
        // The pattern word goes first so the decoder knows how many floats each part holds.
        buf.putInt(aCommandsPattern);
        if (aRepeatType == CMD_DATA_REPEAT_MIX) {
            for (int ii = 0; ii < aCmdCount; ii++) {
                try {
                    VectorInkCommand cmd = _commands.get(ii);
                    switch (cmd._operation) {
                        case VectorInkCommand.COMMAND_MOVETO:
                        case VectorInkCommand.COMMAND_LINETO:
                        case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                            buf.put((byte) cmd._operation);
                            buf.putFloat(cmd._pt1.x);
                            buf.putFloat(cmd._pt1.y);
                            buf.putFloat(cmd._width);
                            break;
                        case VectorInkCommand.COMMAND_CURVETO:
                            buf.put((byte) cmd._operation);
                            buf.putFloat(cmd._pt1.x);
                            buf.putFloat(cmd._pt1.y);
                            buf.putFloat(cmd._pt2.x);
                            buf.putFloat(cmd._pt2.y);
                            buf.putFloat(cmd._width);
                            break;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("encodeCommandsBytes: exception", ex);
                }
            }
        } else {
            // lastPt and lastCp track the previous end point and control point so that a reflected
            // curve's control can be recomputed.
            PointF lastPt = null;
            PointF lastCp = null;
            for (int ii = 0; ii < aCmdCount; ii++) {
                try {
                    VectorInkCommand cmd = _commands.get(ii);
                    switch (cmd._operation) {
                        case VectorInkCommand.COMMAND_MOVETO:
                        case VectorInkCommand.COMMAND_LINETO:
                            buf.putFloat(cmd._pt1.x);
                            buf.putFloat(cmd._pt1.y);
                            buf.putFloat(cmd._width);
                            break;
                        case VectorInkCommand.COMMAND_CURVETO:
                            buf.putFloat(cmd._pt1.x);
                            buf.putFloat(cmd._pt1.y);
                            buf.putFloat(cmd._pt2.x);
                            buf.putFloat(cmd._pt2.y);
                            buf.putFloat(cmd._width);
                            lastCp = cmd._pt2;
                            break;
                        case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                            // Mirrors the previous control through this curve's start; for
                            // example, start (4,0) with previous control (2,2) gives (6,-2). It is
                            // written only for the final command, but it is tracked throughout
                            // because each reflection depends on the one before.
                            lastCp = new PUPointF(lastPt.x * 2 - lastCp.x, lastPt.y * 2 - lastCp.y);
                            buf.putFloat(cmd._pt1.x);
                            buf.putFloat(cmd._pt1.y);
                            // last command is stored as suffix curveTo with explicit control point
                            if (ii == aCmdCount - 1) {
                                buf.putFloat(lastCp.x);
                                buf.putFloat(lastCp.y);
                            }
                            buf.putFloat(cmd._width);
                            break;
                    }
                    lastPt = cmd._pt1;
                } catch (Exception ex) {
                    throw new RuntimeException("encodeCommandsBytes: exception caught", ex);
                }
            }
        }

        // Writing past the allocation throws inside the loops above. This check catches the
        // opposite case, a buffer left partly unfilled, and discards the result.
        if (buf.position() != aAllocBytes) {
            Logger.v("============= encodeCommandsBase64String(): allocBytes!=putBytes");
            return null;
        }
        return buf.array();
    }

    @Override
    public BPListObject encodeToBPList()
    {
        // The highlighter color is stored with alpha 0xFF, and onStrokeDecoded restores 0x7F when
        // it is read back. fillColor and closed are written only when set, and commands are stored
        // as raw packed bytes. An empty or unpackable command list leaves pathData out, which the
        // reader treats as no commands.
        BPListDictObject bplist = new BPListDictObject();
        bplist.putInt(META_ATTR_STROKETYPE, _strokeType);
        if (_strokeType == STROKE_TYPE_IOS_HIGHLIGHTER) {
            bplist.putColor(META_ATTR_COLOR, 0xFF000000 | _color);
        } else {
            bplist.putColor(META_ATTR_COLOR, _color);
        }
        if (_fillColor != 0)
            bplist.putColor(META_ATTR_FILLCOLOR, _fillColor);
        if (_bClosed)
            bplist.putBoolean(META_ATTR_CLOSED, _bClosed);
        bplist.putFloat(META_ATTR_FIXWIDTH, _fixWidth);
        if (!_commands.isEmpty()) {
            byte[] aCmdsData = encodeCommandsBytes();
            if (aCmdsData != null)
                bplist.putByteArray(META_ATTR_COMMANDS_64, aCmdsData);
        }
        return bplist;
    }

	@Override
	public JSONObject encodeToJSON() throws JSONException
	{
		// Builds the object form read by decodeFromJSON. Colors are nested argb integers, and
		// commands are the SVG-like text from getSvgPathString, not the packed form that writeJSON
		// uses.
		JSONObject outJSONObject = new JSONObject();
		outJSONObject.put(META_ATTR_STROKETYPE, _strokeType);
		if (_strokeType == STROKE_TYPE_IOS_HIGHLIGHTER) {
			outJSONObject.put(META_ATTR_COLOR, new JSONObject().put(META_ATTR_ARGB, 0xFF000000 | _color));
		} else {
			outJSONObject.put(META_ATTR_COLOR, new JSONObject().put(META_ATTR_ARGB, _color));
		}
		if (_fillColor != 0)
			outJSONObject.put(META_ATTR_FILLCOLOR, new JSONObject().put(META_ATTR_ARGB, _fillColor));
		if (_bClosed)
			outJSONObject.put(META_ATTR_CLOSED, _bClosed);
		outJSONObject.put(META_ATTR_FIXWIDTH, _fixWidth);
		if (!_commands.isEmpty()) {
			String aCmdsSvgStrData = getSvgPathString();
			if (aCmdsSvgStrData != null)
				outJSONObject.put(META_ATTR_COMMANDS, aCmdsSvgStrData);
		}
		return outJSONObject;
	}

    /**
     * Converts the commands into PenkitPoint entries, one per command end point; curves contribute
     * only their end points. The first numberOfPointsToSkipAtStart commands are skipped, and the
     * end of the last skipped one is emitted once so the list starts where drawing resumes.
     * Returns the running mean of all command widths, skipped ones included.
     */
    public float fillSubStrokePath(final int numberOfPointsToSkipAtStart, final List<PenkitPoint> points)
    {
        points.clear();
        int numberOfPointsToSkip = numberOfPointsToSkipAtStart;

        float outMidWidth = 0;
        int aCounter = 0;
        PointF pt0 = null;
        PointF cp0 = null;
        PointF wcp = new PUPointF();

        for (VectorInkCommand cmd: _commands) {
            PointF pt1 = cmd._pt1;
            switch (cmd._operation) {
                case VectorInkCommand.COMMAND_MOVETO:
                    if (numberOfPointsToSkip <= 0) {
                        // MoveTo and curve end points are emitted 0.01 left of their true x;
                        // lineTo points are exact.
                        points.add(new PenkitPoint(pt1.x - 0.01f, pt1.y, _midWidth));
                    }
                    break;
                case VectorInkCommand.COMMAND_LINETO:
                    if (numberOfPointsToSkip <= 0) {
                        points.add(new PenkitPoint(pt1.x, pt1.y, _midWidth));
                    }
                    break;
                case VectorInkCommand.COMMAND_CURVETO:
                    cp0 = cmd._pt2;
                    if (numberOfPointsToSkip <= 0) {
                        points.add(new PenkitPoint(pt1.x - 0.01f, pt1.y, _midWidth));
                    }
                    break;
                case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                    // The mirrored control is tracked even for skipped commands, so a later
                    // reflected curve still mirrors the right point.
                    wcp.set(
                            (pt0.x * 2 - cp0.x),
                            (pt0.y * 2 - cp0.y)
                    );
                    if (numberOfPointsToSkip <= 0) {
                        points.add(new PenkitPoint(pt1.x - 0.01f, pt1.y, _midWidth));
                    }
                    cp0 = wcp;
                    break;
            }
            // calc average width
            outMidWidth = (outMidWidth * aCounter + cmd._width) / ++aCounter;

            // Running mean example: widths 2, 4 and 6 give 2, then (2*1 + 4)/2 = 3, then (3*2 +
            // 6)/3 = 4.
            pt0 = cmd._pt1;
            // With skip 2, commands 0 and 1 add nothing. After command 1 the counter reaches
            // exactly 0, so its end point is added as the start. With skip 0 the counter goes
            // negative at once and this branch never fires.
            if (--numberOfPointsToSkip == 0) {
                points.add(new PenkitPoint(pt0.x, pt0.y, _midWidth));
            }
        }
        return outMidWidth;
    }

    /**
     * Caches the full point list, with commandsSkipAtStart 0, bFinishAtEnd false and
     * bSparseGeneration true, for later getCache calls.
     */
    @Override
    public void generatePointsCache(final VectorInkCommandPointilizer pointilizer, final float pixelSize)
    {
        pointilizer.setPixelSize(pixelSize);
        _pointsCache = getPointsToRender(pointilizer, pixelSize, 0, false, true);
    }
	
	// flags and result: 1 - center, 2 - shape point, 4 - point on shape side
	@Override
	public int getAdjustedShapePoint(float x, float y, float size, int flags, float[] outPoint)
	{
	    // Snaps (x, y) to a shape feature within size. It tests the kinds enabled in flags in a
	    // fixed order per shape and returns the bit of the first match, or 0 when nothing matches
	    // or there are no shape points. outPoint receives the snapped x, y and a distance.
	    // Triangles and rectangles try vertices first, then side midpoints including the closing
	    // side.
	    if (_shapePoints == null)
	        return 0;

		float fMax = size + 0.01f;
		switch (_strokeType) {
            case STROKE_TYPE_SHAPE_TRIANGLE:
            case STROKE_TYPE_SHAPE_RECTANGLE:
            {
                if ((flags & 2) != 0 && findClosePoint(x, y, size, _shapePoints, 0, _shapePoints.length, outPoint)) {
                    return 2;
                }
                if ((flags & 4) != 0 && findCloseSidePoint(x, y, size, _shapePoints, 0, _shapePoints.length, outPoint, true)) {
                    return 4;
                }
                // The rectangle center is taken as the midpoint of the first and third vertices;
                // for example, (0,0) and (10,6) give (5,3).
                if (_strokeType == STROKE_TYPE_SHAPE_RECTANGLE && (flags & 1) != 0) {
                    // find center
                    float centerX = (_shapePoints[0] + _shapePoints[4]) / 2;
                    float centerY = (_shapePoints[1] + _shapePoints[5]) / 2;
                    float dist = (float) Math.hypot(centerX - x, centerY - y);
                    if (dist < fMax) {
                        outPoint[0] = centerX;
                        outPoint[1] = centerY;
                        outPoint[2] = dist;
                        return 1;
                    }
                }
                return 0;
            }
            case STROKE_TYPE_SHAPE_POLYLINE:
            case STROKE_TYPE_SHAPE_ARROW:
                // Only the first two points, indices 0 to 3, are considered, together with the
                // midpoint between them.
                if ((flags & 2) != 0 && findClosePoint(x, y, size, _shapePoints, 0, 4, outPoint)) {
                    return 2;
                }
                if ((flags & 4) != 0 && findCloseSidePoint(x, y, size, _shapePoints, 0, 4, outPoint, false)) {
                    return 4;
                }
                return 0;
            case STROKE_TYPE_SHAPE_CIRCLE:
            {
                if ((flags & 1) != 0) {
                    // find center
                    float centerX = _shapePoints[0];
                    float centerY = _shapePoints[1];
                    float dist = (float) Math.hypot(centerX - x, centerY - y);
                    if (dist < fMax) {
                        outPoint[0] = centerX;
                        outPoint[1] = centerY;
                        outPoint[2] = dist;
                        return 1;
                    }
                }

                if ((flags & 4) != 0) {
                    float centerX = _shapePoints[0];
                    float centerY = _shapePoints[1];
                    float radiusX = _shapePoints[2];
                    float radiusY = _shapePoints[3];
                    // The radius is the distance from the center to the stored rim point. The four
                    // snap points below are the circle's left, top, right and bottom.
                    float radius = (float) Math.hypot(radiusX - centerX, radiusY - centerY);
                    float[] ptsArray = new float[]{
                            centerX - radius, centerY,
                            centerX, centerY - radius,
                            centerX + radius, centerY,
                            centerX, centerY + radius
                    };
                    if (findClosePoint(x, y, size, ptsArray, 0, ptsArray.length, outPoint))
                        return 4;

                    // check is [x,y] under circle
                    float dist = (float) Math.hypot((x - centerX), (y - centerY));
                    // A point near the rim that isn't at a compass point is projected radially
                    // onto the circle. For example, center (0,0), radius 10 and point (0,12) with
                    // size 3 give (0,10). Here outPoint[2] holds the distance from the center, not
                    // from the circle.
                    if (Math.abs(dist - radius) < size) {
                        outPoint[0] = centerX + radius * (x - centerX) / dist;
                        outPoint[1] = centerY + radius * (y - centerY) / dist;
                        outPoint[2] = dist;
                        return 4;
                    }
                }

                return 0;
            }
            case STROKE_TYPE_SHAPE_ELLIPSE:
            {
                if ((flags & 1) != 0) {
                    // find center
                    float centerX = _shapePoints[0];
                    float centerY = _shapePoints[1];
                    float dist = (float) Math.hypot(centerX - x, centerY - y);
                    if (dist < fMax) {
                        outPoint[0] = centerX;
                        outPoint[1] = centerY;
                        outPoint[2] = dist;
                        return 1;
                    }
                    // Indices 2 to 9 hold the four axis ends. This test sits inside the center
                    // branch, so it runs only when bit 1 is set as well as bit 4.
                    if ((flags & 4) != 0 && findClosePoint(x, y, size, _shapePoints, 2, 10, outPoint)) {
                        return 4;
                    }
                }
                return 0;
           }
           default:
                return 0;
		}
	}

	@Override
	public synchronized PURectF getBoundingRect()
	{
        // Rebuilds from every command when the rect is zero, for example after a decoder replaced
        // the list. The tracking fields are reset first because addCommandToBoundingRect continues
        // from the previous command. The live field is returned, not a copy.
        if (_boundingRect.isZero()) {
            _lastCurveControlPt = null;
            _lastPt = null;
            for(VectorInkCommand cmd: _commands) {
                addCommandToBoundingRect(cmd);
            }
        }
		return _boundingRect;
	}

	@Override
	public float[] getCache()
	{
		return _pointsCache;
	}

	@Override
	public int getColor()
	{
		return _color;
	}
	
	@Override
	public List<VectorInkCommand> getCommands()
	{
		// Returns the live list. Changes made through it don't update the cached bounds, path or
		// points.
		return _commands;
	}

	@Override
	public int getFillColor()
	{
		return _fillColor;
	}

	@Override
	public float getFixedWidth()
	{
		return _fixWidth;
	}


	/**
	 * Chooses the pattern word that describes the commands as prefix, run and suffix. It returns 0
	 * when there are fewer than two commands, the first isn't a moveTo, or the second command is
	 * of an unsupported kind. Outside mixed runs, the last command is the suffix. When
	 * bReplaceCubicToByTransitional is true, a run of explicit and reflected curves is rewritten
	 * as reflected curves in _commands itself.
	 */
	public int getHeaderForStroke(boolean bReplaceCubicToByTransitional) {
        int aPrefixType = CMD_DATA_PREFIX_NONE;
        int aRepeatType;
        int aRepeatCounter;

        int aCmdCount = _commands.size();
        if (aCmdCount < 2 || !_commands.get(0).isMoveTo())
            return 0;   // incorrect stroke

        // Anything other than a lineTo at the end is recorded as a curve suffix.
        int aSuffixType = (_commands.get(aCmdCount-1).isLineTo()) ? CMD_DATA_SUFFIX_L : CMD_DATA_SUFFIX_Q;

        // detect prefix type
        int aOffset = 2;
        int aDetectedPrefixType = CMD_DATA_PREFIX_MQQ;
        // With two commands, the moveTo is the prefix and the second command is the suffix, with
        // no run.
        if (aCmdCount==2) {
            aOffset = 1;
            aDetectedPrefixType = CMD_DATA_PREFIX_M;
        }
        else if (_commands.get(1).isLineTo()) {
            // MLQ needs a fourth command so the curve at index 2 isn't also the suffix. With
            // exactly three commands, ML is used and index 2 becomes the suffix.
            if (aCmdCount > 3 && _commands.get(2).isCurveTo()) {
                aOffset = 3;
                aDetectedPrefixType = CMD_DATA_PREFIX_MLQ;
            } else {
                aDetectedPrefixType = CMD_DATA_PREFIX_ML;
            }
        }
        else if (_commands.get(1).isCurveTo()) {
            // Two curves followed by at least one more command keep the default MQQ prefix;
            // otherwise MQ is used.
            if (aCmdCount > 3 && _commands.get(2).isCurveTo()) {
                aOffset = 3;
            } else {
                aDetectedPrefixType = CMD_DATA_PREFIX_MQ;
            }
        }
        else {
            Logger.v("============= encodeCommandsBase64String(): nonstandard prefix");
            return 0;   // nonstandard line, sorry
        }

        int aRepeatCounterLast = aCmdCount - 1;    // last item is stored as suffix
        // The run covers [aOffset, count - 1). For example, M L L L L L has offset 2 and run
        // length 5 - 2 = 3.
        int aRepeatCount = aRepeatCounterLast - aOffset;
        if (aRepeatCount < 0) {
            Logger.v("============= encodeCommandsBase64String(): repeatCounter<0 !!!");
            return 0;
        }
        else if (aRepeatCount > 0xFFFFFF) {
            Logger.v("============= encodeCommandsBase64String(): repeatCounter is too big: " + aRepeatCount);
            return 0;
        }

        // detect repeat type
        if (aRepeatCount > 0) {
            // detect common operation of all repeat commands
            aRepeatType = getRepeatableCommandsTypeWithReplacementCubicToTransitional(aOffset, aRepeatCounterLast, bReplaceCubicToByTransitional);
            if (aRepeatType == 0) {
                // mixed repeat commands: all commands are stored without prefix and suffix
                aRepeatType = CMD_DATA_REPEAT_MIX;
                aSuffixType = CMD_DATA_SUFFIX_NONE;
                // Mixed runs store every command, the moveTo included, each with its own type
                // byte. The run length is therefore the full command count, with no prefix and no
                // suffix.
                aRepeatCounter = aCmdCount;
            } else {
                aPrefixType = aDetectedPrefixType;
                // Example word for a moveTo followed by five lineTo: prefix ML (5) << 29, repeat L
                // (2) << 26, suffix L (1) << 24 and run length 3 give 0xA9000003. This is a
                // negative int, because the prefix reaches the sign bit.
                aRepeatCounter = aRepeatCount;
            }
        } else {
            // No run: the prefix and suffix alone cover the stroke, and the length is 0.
            aRepeatType = CMD_DATA_REPEAT_NONE;
            aPrefixType = aDetectedPrefixType;
            aRepeatCounter = aRepeatCount;
        }

        // stroke pattern:
        // 3b - prefix type
        // 3b - repeat type
        // 2b - suffix type
        // 24b - quantity of repeat commands
        return (aRepeatType << 26) | (aRepeatCounter & 0xFFFFFF | aPrefixType << 29) | (aSuffixType << 24);
    }

	/**
	 * Byte size of the commands in [startIndex, endIndex) in the mixed layout, or 0 for an empty
	 * range. For example, moveTo, curve and lineTo give 13 + 21 + 13 = 47 bytes.
	 */
	public int getMixCmdsSaveSize(final int startIndex, final int endIndex)
	{
        int aMixDataSizeBytes = 0;
        if (startIndex >= endIndex)
            return 0;
		for(int ii=startIndex; ii<endIndex; ii++) {
			VectorInkCommand cmd = _commands.get(ii);
			switch(cmd._operation) {
					case VectorInkCommand.COMMAND_MOVETO:
					case VectorInkCommand.COMMAND_LINETO:
						aMixDataSizeBytes += 13; // 1 byte command + 3 floats
						break;
                case VectorInkCommand.COMMAND_CURVETO:
                        aMixDataSizeBytes += 21; // 1 byte command + 5 floats
                        break;
					case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
						aMixDataSizeBytes += 13; // 1 byte command + 3 floats
						break;
			}
		}
		return aMixDataSizeBytes;
	}

    @Override
    public float[] getPointsToRender(final VectorInkCommandPointilizer pointilizer, final float pixelSize, final int commandsSkipAtStart, final boolean bFinishAtEnd, final boolean bSparseGeneration)
    {
        // Passes the skip, finish and sparse flags to the pointilizer unchanged.
        pointilizer.setPixelSize(pixelSize);
        return pointilizer.generatePoints(_commands, commandsSkipAtStart, bFinishAtEnd, bSparseGeneration);
    }

    /**
     * Returns the repeat code when every command in [startCmdIndex, endCmdIndex) has one kind, and
     * 0 otherwise, including for an empty range. With bReplaceCubicToByTransitional, explicit
     * curves count as reflected ones, so a mix of both kinds yields REPEAT_T. Every command in
     * such a run is then set to reflected, and drawing afterwards mirrors the previous control
     * instead of using each command's _pt2.
     */
    public int getRepeatableCommandsTypeWithReplacementCubicToTransitional(final int startCmdIndex, final int endCmdIndex, boolean bReplaceCubicToByTransitional)
    {
        if (startCmdIndex >= endCmdIndex)
            return 0;

        int aOperation = _commands.get(startCmdIndex)._operation;
        // replace cubic curveTo to transitional with virtual cp
        if (aOperation==VectorInkCommand.COMMAND_CURVETO && bReplaceCubicToByTransitional) {
            aOperation = VectorInkCommand.COMMAND_CURVETO_REFLECTED;
        }

        for(int ii = startCmdIndex+1; ii<endCmdIndex; ii++) {
            VectorInkCommand cmd = _commands.get(ii);
            int aNextOperation = _commands.get(ii)._operation;
            // replace cubic curveTo to transitional with virtual cp
            if (aNextOperation==VectorInkCommand.COMMAND_CURVETO && bReplaceCubicToByTransitional) {
                aNextOperation = VectorInkCommand.COMMAND_CURVETO_REFLECTED;
            }

            if (aNextOperation!=aOperation) {
                return 0;   // incorrect repeat sequence
            }
        }

        switch(aOperation) {
            case VectorInkCommand.COMMAND_MOVETO:
                return CMD_DATA_REPEAT_M;
            case VectorInkCommand.COMMAND_LINETO:
                return CMD_DATA_REPEAT_L;
            case VectorInkCommand.COMMAND_CURVETO:
                return CMD_DATA_REPEAT_Q;
            case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                // update command data by replacing Qs by Ts
                for(int ii = startCmdIndex; ii<endCmdIndex; ii++) {
                    VectorInkCommand aCmd = _commands.get(ii);
                    aCmd._operation = VectorInkCommand.COMMAND_CURVETO_REFLECTED;
                }
                return CMD_DATA_REPEAT_T;
        }
        return 0;  // incorrect repeat sequence
    }

	@Override
	public int getStrokeType()
	{
		return _strokeType;
	}

	@Override
	public List<PenkitPoint> getStrokeLists()
	{
        // A fresh list of all end points, with no commands skipped; see fillSubStrokePath(int,
        // List).
        List<PenkitPoint> points = new ArrayList<PenkitPoint>();
        fillSubStrokePath(0, points);
        return points;
	}

	@Override
	public Path getStrokePath()
	{
		// Builds the Path once and caches it together with the mean width. An empty result isn't
		// cached, so a stroke with nothing to draw returns null and is rebuilt on every call.
		if (_path == null) {
            Path path = new Path();
			_midWidth = fillSubStrokePath(0, path);
			if (!path.isEmpty())
                _path = path;
		}
		return _path;
	}
	
	/**
	 * Flattens the commands into x,y pairs. MoveTo and lineTo give their end point, and each curve
	 * gives its t = 0.5 point and then its end point. The first pass sizes the array at 2 floats
	 * per point command and 4 per curve. For example, start (0,0) followed by a curve with control
	 * (2,2) to (4,0) yields 0,0, 2,1, 4,0.
	 */
	@Override
	public float[] getStrokePoints()
	{
		// calc points count
		int aPointsCount = 0;
		for (VectorInkCommand cmd: _commands) {
			switch(cmd._operation) {
				case VectorInkCommand.COMMAND_CURVETO:
				case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
					aPointsCount += 4;
					break;
				case VectorInkCommand.COMMAND_MOVETO:
				case VectorInkCommand.COMMAND_LINETO:
					aPointsCount += 2;
					break;
			}
		}
		
		float[] outPoints = new float[aPointsCount];
		PointF pt0 = null;
		PointF cp0 = null;
		int aOffset = 0;

		for (VectorInkCommand cmd: _commands) {
			PointF pt1 = cmd._pt1;
			switch (cmd._operation) {
				case VectorInkCommand.COMMAND_MOVETO:
				case VectorInkCommand.COMMAND_LINETO: {
					outPoints[aOffset++] = pt1.x;
					outPoints[aOffset++] = pt1.y;
					break;
				}
				case VectorInkCommand.COMMAND_CURVETO: {
					PointF cp1 = cmd._pt2;
					cp0 = cp1;
					outPoints[aOffset++] = (pt0.x + 2*cp1.x + pt1.x)/4;
					outPoints[aOffset++] = (pt0.y + 2*cp1.y + pt1.y)/4;
					outPoints[aOffset++] = pt1.x;
					outPoints[aOffset++] = pt1.y;
					break;
				}
				case VectorInkCommand.COMMAND_CURVETO_REFLECTED: {
					// The previous mirrored control may be _wrkPoint itself. The new coordinates
					// are computed from it before set overwrites it.
					_wrkPoint.set(
							(pt0.x*2 - cp0.x),
							(pt0.y*2 - cp0.y)
					);
					cp0 = _wrkPoint;
					outPoints[aOffset++] = (pt0.x + 2*cp0.x + pt1.x)/4;
					outPoints[aOffset++] = (pt0.y + 2*cp0.y + pt1.y)/4;
					outPoints[aOffset++] = pt1.x;
					outPoints[aOffset++] = pt1.y;
					break;
				}
			}
			pt0 = cmd._pt1;
		}
		
		return outPoints;
	}
	

    /**
     * Writes the text read by PathParser.parseSvgFloatPath. The forms are 'M x y w', 'L x y w', 'Q
     * cx cy x y w' with the control first, and 'T x y w'. Values use two decimals with Locale.US,
     * so the decimal mark is a dot, which parseFloat needs. Each value gets 0.005 added first, so
     * 1.234 prints as 1.24. Q has no trailing space; parseFloat stops at the next letter, so none
     * is needed.
     */
    public final String getSvgPathString()
    {
        StringBuilder sb = new StringBuilder();
        for (VectorInkCommand cmd: _commands) {
            switch (cmd._operation) {
                case VectorInkCommand.COMMAND_MOVETO:
                    sb.append(String.format(Locale.US, "M %.2f %.2f %.2f ", cmd._pt1.x+0.005f, cmd._pt1.y+0.005f, cmd._width+0.005f));
                    break;
                case VectorInkCommand.COMMAND_LINETO:
                    sb.append(String.format(Locale.US, "L %.2f %.2f %.2f ", cmd._pt1.x+0.005f, cmd._pt1.y+0.005f, cmd._width+0.005f));
                    break;
                case VectorInkCommand.COMMAND_CURVETO:
                    sb.append(String.format(Locale.US, "Q %.2f %.2f %.2f %.2f %.2f", cmd._pt2.x+0.005f, cmd._pt2.y+0.005f, cmd._pt1.x+0.005f, cmd._pt1.y+0.005f, cmd._width+0.005f));
                    break;
                case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                    sb.append(String.format(Locale.US, "T %.2f %.2f %.2f ", cmd._pt1.x+0.005f, cmd._pt1.y+0.005f, cmd._width+0.005f));
                    break;
            }
        }
        return sb.toString();
    }

    @Override
	public boolean hasCache()
	{
		return _pointsCache != null;
	}

	@Override
	public boolean isClosed()
	{
		return _bClosed;
	}
	
	@Override
	public boolean isEmpty()
	{
		return _commands.isEmpty();
	}

    /**
     * Tests whether segment (x0,y0)-(x1,y1) touches rect grown by width on every side. If both
     * ends lie beyond the same side, there is no hit; if either end is inside, there is a hit.
     * Otherwise the line is intersected with the two sides across its main direction: top and
     * bottom for steep segments, left and right for flat ones, which keeps |k| at 1 or less.
     */
    public boolean isSegmentCrossesRect(float x0, float y0, float x1, float y1, float width, PURectF rect)
    {
        // inflate rect by width
        _wrkRect.set(rect);
        // A negative inset grows the rect; for example, width 2 turns (0,0,10,10) into
        // (-2,-2,12,12).
        _wrkRect.inset(-width, -width);
        if (x0 < _wrkRect.left && x1 < _wrkRect.left ||
                x0 > _wrkRect.right && x1 > _wrkRect.right ||
                y0 < _wrkRect.top && y1 < _wrkRect.top ||
                y0 > _wrkRect.bottom && y1 > _wrkRect.bottom)
            return false;

        // if one of points are inside rect
        if (_wrkRect.contains(x0, y0) || _wrkRect.contains(x1, y1)) {
            // found it!
            return true;
        }

        // find by crossing sides
        if (Math.abs(x1-x0) < Math.abs(y1-y0)) {
            // Example: (0,-10) to (2,10) against (0,0,10,10) gives k = 0.1. At the top, y = 0, the
            // line is at x = 1, which is inside, so the result is true.
            float k = (x1 - x0) / (y1 - y0);   // dx/dy
            // check top side
            float c = _wrkRect.top;
            float x = x0 + k * (c - y0);
            if (x >= _wrkRect.left && x <= _wrkRect.right)
                return true;

            // check bottom side
            c = _wrkRect.bottom;
            x = x0 + k * (c - y0);
            if (x >= _wrkRect.left && x <= _wrkRect.right)
                return true;
        } else {
            // A zero-length segment lands here with k = 0/0 = NaN. Every comparison with NaN is
            // false, so a point outside the rect returns false.
            float k = (y1 - y0) / (x1 - x0);   // dy/dx
            // check left side
            float c = _wrkRect.left;
            float y = y0 + k * (c - x0);
            if (y >= _wrkRect.top && y <= _wrkRect.bottom)
                return true;

            // check right side
            c = _wrkRect.right;
            y = y0 + k * (c - x0);
            if (y >= _wrkRect.top && y <= _wrkRect.bottom)
                return true;
        }

        return false;
    }
	
	@Override
	public boolean isSelected()
	{
		return _bSelected;
	}

	@Override
	public boolean isUnderPoint(PURectF rect)
	{
		// Rejects quickly on the bounds, then walks the commands from a reset state and stops at
		// the first one whose widened segments cross rect.
		if (!RectF.intersects(rect, getBoundingRect())) {
			return false;
		} else {
			// intersection
            _lastCurveControlPt = null;
            _lastPt = null;
			List<VectorInkCommand> commands = _commands;

            for(final VectorInkCommand command: commands) {
                if (checkCommandCrossingRect(command, rect)) {
                    return true;
                }
            }
		}
		return false;
	}

	@Override
	public PageLayerItemObject itemWithTransformation(Matrix transform, float[] matrixValues)
	{
		// Returns a transformed copy. Commands are mapped and added again, so the copy builds its
		// own bounds. Widths are scaled with Matrix.mapRadius, the mean scale of a circle's
		// radius. Shape points are mapped in place in the copy's own array.
		VectorInkStroke outLayerItem = new VectorInkStroke(this, true);
		for(VectorInkCommand cmd : _commands) {
			outLayerItem.addCommand(cmd.commandTransformedBy(transform, matrixValues));
		}
        outLayerItem._fixWidth = transform.mapRadius(outLayerItem._fixWidth);
        outLayerItem._midWidth = transform.mapRadius(outLayerItem._midWidth);

        if (outLayerItem._shapePoints != null) {
            float[] aOutPts = outLayerItem._shapePoints;
            transform.mapPoints(aOutPts);
        }

        return outLayerItem;
	}
	
	@Override
	public PageLayerItemObject itemWithTranslationOffset(float x, float y)
	{
		// Translated copy. Shape points move by the same x and y in the copy's own array, and
		// widths stay unchanged.
		VectorInkStroke outItem = new VectorInkStroke(this, true);
		for(VectorInkCommand cmd : _commands) {
			outItem.addCommand(cmd.commandTranslatedBy(x, y));
		}

        // update shape Points
        if (outItem._shapePoints != null) {
            for(int ii=0; ii<outItem._shapePoints.length; ii+=2) {
                float[] pts = outItem._shapePoints;
                pts[ii] += x;
                pts[ii+1] += y;
            }
        }
        return outItem;
	}

    /**
     * For the highlighter type, replaces the alpha byte with 0x7F and keeps the RGB, so a stored
     * 0xFF112233 becomes 0x7F112233. encodeToBPList, encodeToJSON and encodeToInkML write this
     * type with alpha 0xFF, so the color round-trips.
     */
    public final void onStrokeDecoded() {
        // patch color in inkml stroke
        if (_strokeType == STROKE_TYPE_IOS_HIGHLIGHTER) {
            _color = (_color & 0xFFFFFF) | 0x7F000000;
        }
    }
	
	@Override
	public void readJSON(JsonReader reader, boolean bIgnoreObjectSpecifier) throws JSONException
	{
        // Style fields are reset first because absent keys mean defaults. _commands isn't reset,
        // so 'path' text appends to it while 'pathData' replaces the list. Colors are hex strings
        // parsed as a long and narrowed, so 'ff000000' becomes 0xFF000000, a negative int. Unknown
        // keys are skipped, and an IOException from the reader becomes a JSONException.
        _boundingRect.setEmpty();
        _pointsCache = null;
        _path = null;
        _bClosed = false;
        _fillColor = 0;

        try {
            if (!bIgnoreObjectSpecifier)
                reader.beginObject();
            while(reader.hasNext()) {
                String aName = reader.nextName();
                if (aName.equals(META_ATTR_COMMANDS)) {
                    String commands = reader.nextString();
                    PathParser parser = new PathParser();
                    if (!parser.parseSvgFloatPath(commands, _commands)) {
                        throw new JSONException("VectorInkStroke:readJSON(): stroke parsing error");
                    }
                } else if (aName.equals(META_ATTR_COMMANDS_64)) {
                    String aPathDataStr = reader.nextString();
                    // Packed commands replace the list and the bounds are rebuilt at once;
                    // commands from the 'path' key get no rebuild here.
                    _commands =  decodeCommandsFromBase64String(aPathDataStr);
                    getBoundingRect();
                }
                else if (aName.equals(META_ATTR_COLOR)) {
                    reader.beginObject();
                    while(reader.hasNext()) {
                        String aColorName = reader.nextName();
                        if (aColorName.equals(META_ATTR_ARGB)) {
                            String aColorStr = reader.nextString();
                            _color = (int)Long.parseLong(aColorStr,16);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                else if (aName.equals(META_ATTR_FILLCOLOR)) {
                    reader.beginObject();
                    while(reader.hasNext()) {
                        String aColorName = reader.nextName();
                        if (aColorName.equals(META_ATTR_ARGB)) {
                            String aColorStr = reader.nextString();
                            _fillColor = (int)Long.parseLong(aColorStr,16);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                else if (aName.equals(META_ATTR_STROKETYPE)) {
                    _strokeType = reader.nextInt();
                }
                else if (aName.equals(META_ATTR_FIXWIDTH)) {
                    _fixWidth = (float)reader.nextDouble();
                }
                else if (aName.equals(META_ATTR_CLOSED)) {
                    _bClosed = reader.nextBoolean();
                }
                else {
                    reader.skipValue();
                }
            }
            if (!bIgnoreObjectSpecifier)
                reader.endObject();

            onStrokeDecoded();
        } catch (java.io.IOException ex) {
            throw new JSONException("InkPageLayer:readJSON: IOException");
        }
	}

    /**
     * Replaces the commands with an arrow from (fromX, fromY) to (toX, toY), in the static style
     * shared by all strokes.
     */
    public void rebuildArrowPath(float fromX, float fromY, float toX, float toY, float width)
    {
        // arrow style: 2 - skitch, 1 - hollow, other - stroke
        if (_iShapeArrowStyle == 2)
            rebuildSkitchArrowPath(fromX, fromY, toX, toY, width);
        else if (_iShapeArrowStyle == 1)
            rebuildHollowArrowPath(fromX, fromY, toX, toY, width);
        else
            rebuildStrokeArrowPath(fromX, fromY, toX, toY, width);
    }

    /**
     * Line arrow for short strokes: a shaft and then a closed triangular head at the tip. Arrows
     * of length 5 or less (squared length 25) get no head. The head's back corners sit 2·√3·width
     * behind the tip and one width to each side; width 1 gives (-3.464, ±1) before rotation.
     */
    public final void rebuildArrowPathSmall(float fromX, float fromY, float toX, float toY, float width)
    {
        // optimized arrow for small sizes
        clear();
        // create stroke
        addCommand(VectorInkCommand.moveTo(new PUPointF(fromX, fromY), width, 0));
        addCommand(VectorInkCommand.lineTo(new PUPointF(toX, toY), width, 0));

        // create arrow head
        float len = (toX - fromX)*(toX - fromX) + (toY - fromY)*(toY - fromY);
        if (len <= 25)
            return;

        float angle;
        float rightToeX = width*2*1.732f;
        float leftToeY = width*1.0f;

        // Vertical arrows are handled separately so there's no division by a near-zero dx. atan
        // returns -90° to 90°, so 180° is added when the arrow points left. Example: from (0,0) to
        // (-1,-1), atan(1) = 45°, plus 180 gives 225°.
        if (Math.abs(toX - fromX) < 0.01) {
            if (toY >= fromY)
                angle = 90;
            else
                angle = 270;
        } else {
            angle = (float) (Math.atan((toY - fromY)/(toX - fromX)) * 180 / Math.PI);
            if (toX < fromX)
                angle += 180;
        }

        // Rotates the offsets about the origin first and then moves them to the tip. Swapping
        // postRotate and postTranslate would rotate the tip position too.
        Matrix aTranform = new Matrix();
        aTranform.postRotate(angle);
        aTranform.postTranslate(toX, toY);

        float[] aHeadPointsOffsets = new float[6];
        aHeadPointsOffsets[0] = 0; aHeadPointsOffsets[1] = 0;
        aHeadPointsOffsets[2] = -rightToeX; aHeadPointsOffsets[3] = leftToeY;
        aHeadPointsOffsets[4] = -rightToeX; aHeadPointsOffsets[5] = -leftToeY;

        aTranform.mapPoints(aHeadPointsOffsets);

        addCommand(VectorInkCommand.moveTo(new PUPointF(aHeadPointsOffsets[0], aHeadPointsOffsets[1]), width, 0));
        addCommand(VectorInkCommand.lineTo(new PUPointF(aHeadPointsOffsets[2], aHeadPointsOffsets[3]), width, 0));
        addCommand(VectorInkCommand.lineTo(new PUPointF(aHeadPointsOffsets[4], aHeadPointsOffsets[5]), width, 0));
        addCommand(VectorInkCommand.lineTo(new PUPointF(aHeadPointsOffsets[0], aHeadPointsOffsets[1]), width, 0));
    }

    /**
     * Builds a closed eight-point outline along the x axis, from 0 to the arrow's length, then
     * rotates it and moves it onto the start point. Example: length 100 and trace width 2 give a
     * body half-width of 10/6 + 2 ≈ 3.67, the head base at 85 and a head half-width of 7.5. The
     * outline runs (0,-3.67), (85,-3.67), (85,-7.5), (100,0), (85,7.5), (85,3.67), (0,3.67) and
     * back.
     */
    public final void rebuildHollowArrowPath(float fromX, float fromY, float toX, float toY, float aTraceWidth)
    {
        double aLenSq = (toY - fromY)*(toY - fromY) + (toX - fromX)*(toX - fromX);
        float aLen = (float)Math.sqrt(aLenSq);
        float aMisc1 = aLen/10.0f;
        float aArHeight = (float)Math.sqrt(aLenSq);
        float aArWidth = aMisc1/6 + aTraceWidth;
        float aArStartW = (1.1f)*aMisc1 + aTraceWidth*2;
        float aFullArrowLen = 1.0f * aArStartW;
        float aArIntersectingLen = 0.0f;
        float aArLen = aArHeight - aFullArrowLen;
        // Full head width: no narrower than the body (2·aArWidth) or aArStartW, and no wider than
        // a third of the length.
        float aArBodyHalfSize = Math.min(Math.max(aArStartW, aArWidth*2), aLen/3);

        // aArIntersectingLen is 0, so the body corners sit exactly at the head base x.
        float aStartX = aArStartW*aArIntersectingLen/2 + aArLen;

        clear();

        float[] aPointsList = new float[16];
        aPointsList[0] = 0.0f;   aPointsList[1] = -aArWidth;
        aPointsList[2] = aStartX;    aPointsList[3] = -aArWidth;
        aPointsList[4] = aArLen;    aPointsList[5] = -aArBodyHalfSize/2;

        aPointsList[6] = aArHeight;    aPointsList[7] = 0.0f;
        aPointsList[8] = aArLen;    aPointsList[9] = aArBodyHalfSize/2;
        aPointsList[10] = aStartX;   aPointsList[11] = aArWidth;

        aPointsList[12] = 0.0f;  aPointsList[13] = aArWidth;
        aPointsList[14] = 0.0f;  aPointsList[15] = -aArWidth;

        // rotate to required angle
        float angle;
        if (Math.abs(toX - fromX) < 0.01) {
            if (toY >= fromY)
                angle = 90;
            else
                angle = 270;
        } else {
            angle = (float) (Math.atan((toY - fromY)/(toX - fromX)) * 180 / Math.PI);
            if (toX < fromX)
                angle += 180;
        }

        // transform points to arrow
        Matrix aTransform = new Matrix();
        aTransform.postRotate(angle);
        aTransform.postTranslate(fromX, fromY);
        aTransform.mapPoints(aPointsList);

        // create stroke
        addCommand(VectorInkCommand.moveTo(aPointsList[0], aPointsList[1], aTraceWidth, 0));
        for(int aIndex = 2; aIndex<16; aIndex+=2) {
            addCommand(VectorInkCommand.lineTo(aPointsList[aIndex], aPointsList[aIndex+1], aTraceWidth, 0));
        }
    }

    /**
     * Builds a tapered arrow from 17 points, all joined by curves. Each body side and the tail are
     * cubic curves that approximateCubicBezier splits into two quads. The four head edges are
     * curves whose control equals their end, so they draw straight. One unit is length / 15, the
     * head is 2 units wide, and its base sits 0.866 of that width before the tip; length 150 gives
     * a unit of 10 and the base at x ≈ 132.68.
     */
    public final void rebuildSkitchArrowPath(float startX, float startY, float toX, float toY, float width)
    {
        // build skitch arrow
        double aLenSq = (toY - startY)*(toY - startY) + (toX - startX)*(toX - startX);
        float aUnit = (float)Math.sqrt(aLenSq) / 15.0f;
        float aLen = (float)Math.sqrt(aLenSq);
        float aHeadWidth = aUnit * 2;
        float aHeadBaseX = aLen - 0.866f * aHeadWidth;
        float aHeadSideX = 0.268f * aHeadWidth / 2 + aHeadBaseX;
        float aBodyHalf = aUnit / 2;

        clear();

        float aTailOffset = aUnit / 12;
        float aTailCpX = -aUnit / 6;
        float aTailCpShift = (aBodyHalf - aTailOffset) * aTailCpX / aHeadSideX;
        float aTailY = -aUnit / 12;

        float[] aPointsList = new float[10];
        // Layout by pair: 0 is the tail start, 1 to 4 the first side (control, midpoint, control,
        // end), 5 to 8 the head corners, 9 to 12 the second side, and 13 to 16 the tail back to
        // the start.
        float[] aResultPts = new float[34];     // storage for 17 points of the path

        // tail start
        aResultPts[0] = 0; aResultPts[1] = aTailY;

        // first side of the body
        aPointsList[0] = aResultPts[0]; aPointsList[1] = aResultPts[1];
        aPointsList[2] = aHeadBaseX / 2; aPointsList[3] = -aUnit / 4;
        float aBodyCpX = aPointsList[4] = aHeadBaseX * 3 / 4; aPointsList[5] = -aUnit / 3;
        aPointsList[6] = aHeadSideX; aPointsList[7] = -aBodyHalf;
        approximateCubicBezier(aPointsList);
        int aPos = 2;
        for(int ii=2; ii<aPointsList.length; ii++) {
            aResultPts[aPos++] = aPointsList[ii];
        }

        // head
        aResultPts[aPos++] = aHeadBaseX; aResultPts[aPos++] = -aHeadWidth / 2;
        aResultPts[aPos++] = aLen; aResultPts[aPos++] = 0;
        aResultPts[aPos++] = aHeadBaseX; aResultPts[aPos++] = aHeadWidth / 2;
        aResultPts[aPos++] = aHeadSideX; aResultPts[aPos++] = aBodyHalf;

        // second side of the body
        aPointsList[0] = aResultPts[aPos-2]; aPointsList[1] = aResultPts[aPos-1];
        aPointsList[2] = aBodyCpX; aPointsList[3] = aUnit / 3;
        aPointsList[4] = aHeadBaseX / 2; aPointsList[5] = aUnit / 4;
        aPointsList[6] = 0; aPointsList[7] = aUnit / 10;
        approximateCubicBezier(aPointsList);
        for(int ii=2; ii<aPointsList.length; ii++) {
            aResultPts[aPos++] = aPointsList[ii];
        }

        // tail
        aPointsList[0] = aResultPts[aPos-2]; aPointsList[1] = aResultPts[aPos-1];
        aPointsList[2] = aTailCpX; aPointsList[3] = aTailOffset - aTailCpShift;
        aPointsList[4] = aTailCpX; aPointsList[5] = aTailY + aTailCpShift;
        aPointsList[6] = 0; aPointsList[7] = aTailY;
        approximateCubicBezier(aPointsList);
        for(int ii=2; ii<aPointsList.length; ii++) {
            aResultPts[aPos++] = aPointsList[ii];
        }

        // rotate
        float angle;
        if (Math.abs(toX - startX) < 0.01) {
            if (toY >= startY)
                angle = 90;
            else
                angle = 270;
        } else {
            angle = (float)(Math.atan((toY-startY) / (toX - startX))*180/Math.PI);
            if (toX < startX)
                angle += 180;
        }

        Matrix aTransform = new Matrix();
        aTransform.postRotate(angle);
        aTransform.postTranslate(startX, startY);
        aTransform.mapPoints(aResultPts);

        // stroke start
        addCommand(VectorInkCommand.moveTo(aResultPts[0], aResultPts[1], width, 0));
        // curveToPoint takes the end point first and the control second, so pair 2 (positions 4,
        // 5) is the end and pair 1 is the control.
        addCommand(VectorInkCommand.curveToPoint(aResultPts[4], aResultPts[5], aResultPts[2], aResultPts[3], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[8], aResultPts[9], aResultPts[6], aResultPts[7], width, 0));

        // head
        addCommand(VectorInkCommand.curveToPoint(aResultPts[10], aResultPts[11], aResultPts[10], aResultPts[11], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[12], aResultPts[13], aResultPts[12], aResultPts[13], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[14], aResultPts[15], aResultPts[14], aResultPts[15], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[16], aResultPts[17], aResultPts[16], aResultPts[17], width, 0));

        // second side and tail
        addCommand(VectorInkCommand.curveToPoint(aResultPts[20], aResultPts[21], aResultPts[18], aResultPts[19], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[24], aResultPts[25], aResultPts[22], aResultPts[23], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[28], aResultPts[29], aResultPts[26], aResultPts[27], width, 0));
        addCommand(VectorInkCommand.curveToPoint(aResultPts[32], aResultPts[33], aResultPts[30], aResultPts[31], width, 0));
    }

    /**
     * Builds an open line arrow: the shaft from start to tip, out to one barb, back to the tip,
     * out to the other barb and back again. Example: length 100 and trace width 2 give aArStartW
     * 15, so the barbs sit 0.985 * 15 = 14.775 behind the tip at ±3.75. The moveTo plus five
     * lineTo pack as ML, a run of 3 L and suffix L.
     */
    public final void rebuildStrokeArrowPath(float startX, float startY, float endX, float endY, float aTraceWidth)
    {
        double aLenSq = (endY - startY)*(endY - startY) + (endX - startX)*(endX - startX);
        float aLen = (float)Math.sqrt(aLenSq);
        float aMisc1 = aLen/10.0f;
        float aArHeight = (float)Math.sqrt(aLenSq);
        float aArWidth = aMisc1/6 + aTraceWidth;
        float aArStartW = (1.1f)*aMisc1 + aTraceWidth*2;
        float aFullArrowLen = 0.985f * aArStartW;
        float aArLen = aArHeight - aFullArrowLen;
        float aArHeadHalfSize = aArStartW/4;
        float aArBodyHalfSize = Math.min(Math.max(aArStartW, aArWidth*2), aLen/3);

        clear();

        float[] aPointsList = new float[8];
        aPointsList[0] = 0.0f;   aPointsList[1] = 0.0f;
        aPointsList[2] = aArHeight;   aPointsList[3] = 0.0f;
        aPointsList[4] = aArLen;   aPointsList[5] = -aArHeadHalfSize;
        aPointsList[6] = aArLen;   aPointsList[7] = aArHeadHalfSize;


        // rotate to required angle
        float angle;
        if (Math.abs(endX - startX) < 0.01) {
            if (endY >= startY)
                angle = 90;
            else
                angle = 270;
        } else {
            angle = (float) (Math.atan((endY - startY)/(endX - startX)) * 180 / Math.PI);
            if (endX < startX)
                angle += 180;
        }

        // transform points to arrow
        Matrix aTransform = new Matrix();
        aTransform.postRotate(angle);
        aTransform.postTranslate(startX, startY);
        aTransform.mapPoints(aPointsList);

        // create stroke
        addCommand(VectorInkCommand.moveTo(aPointsList[0], aPointsList[1], aTraceWidth, 0));
        addCommand(VectorInkCommand.lineTo(aPointsList[2], aPointsList[3], aTraceWidth, 0));
        addCommand(VectorInkCommand.lineTo(aPointsList[4], aPointsList[5], aTraceWidth, 0));
        addCommand(VectorInkCommand.lineTo(aPointsList[2], aPointsList[3], aTraceWidth, 0));
        addCommand(VectorInkCommand.lineTo(aPointsList[6], aPointsList[7], aTraceWidth, 0));
        addCommand(VectorInkCommand.lineTo(aPointsList[2], aPointsList[3], aTraceWidth, 0));
    }

    @Override
    public void scaleTraceWidths(final float scale)
	{
		// Scales the mean width, the fixed width and every command width together; the bounds and
		// cached points aren't refreshed.
		_midWidth *= scale;
		_fixWidth *= scale;
		for(VectorInkCommand cmd: _commands) {
			cmd._width *= scale;
		}
	}

    @Override
    public void setClosed(boolean isClosed) {
        _bClosed = isClosed;
    }
	
    @Override
    public void setColor(final int color) {
        _color = color;
    }

    @Override
    public void setFillColor(final int fillColor)
	{
		_fillColor = fillColor;
	}

	@Override
	public void setFixedWidth(final float fixedWidth)
	{
		_fixWidth = fixedWidth;
	}

	@Override
	public void setSelected(boolean isSelected) {
        _bSelected = isSelected;
    }

    /**
     * Returns a copy in which every reflected curve becomes an explicit curveTo with its computed
     * control, so the result no longer depends on the previous command. Other commands are added
     * as the same objects, shared with this stroke. A lineTo or moveTo keeps the last control, so
     * a reflected curve after one mirrors the earlier curve's control.
     */
    public VectorInkStroke strokeWithNormalizedCurves()
    {
        VectorInkStroke outStroke = new VectorInkStroke(this, true); // skip copying of commands
        List<VectorInkCommand> srcCommands = _commands;
        PUPointF virtualCP = null;
        PUPointF lastPt = null;
        for(VectorInkCommand cmd: srcCommands) {
            switch(cmd._operation) {
                case VectorInkCommand.COMMAND_LINETO:
                case VectorInkCommand.COMMAND_MOVETO:
                    outStroke.addCommand(cmd);
                    lastPt = cmd._pt1;
                    break;
                case VectorInkCommand.COMMAND_CURVETO:
                    outStroke.addCommand(cmd);
                    virtualCP = cmd._pt2;
                    lastPt = cmd._pt1;
                    break;
                case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                    PUPointF vcp = new PUPointF(
                            (lastPt.x * 2 - virtualCP.x),
                            (lastPt.y * 2 - virtualCP.y)
                    );
                    // Keeps the width and timestamp; for example, previous control (2,2) and start
                    // (4,0) give control (6,-2).
                    VectorInkCommand workCmd = VectorInkCommand.curveToPoint(cmd._pt1, vcp, cmd._width, cmd._timestamp);
                    outStroke.addCommand(workCmd);
                    lastPt = cmd._pt1;
                    virtualCP = vcp;
                    break;
            }
        }
        return outStroke;
    }
	
	@Override
	public String toString()
	{
		// Debug text: the class name and bounds, then one line per command.
		final StringBuffer sb = new StringBuffer();

		if (_boundingRect != null)
			sb.append(String.format(Locale.US, "<%s: ; boundingRect = {%f,%f,%f,%f}", getClass().getName(), _boundingRect.left, _boundingRect.top, _boundingRect.right, _boundingRect.bottom));
		else
            sb.append(String.format("<%s: ; boundingRect = null", getClass().getName()));

		for(VectorInkCommand command: _commands) {
			sb.append("\n");
			sb.append(command.toString());
		}

		return sb.toString();
	}

    @Override
    public boolean updateToShape(int[] data, Matrix matrix) {
        // Replaces the stroke with a recognized shape described by data and mapped through matrix.
        // data[0] is 1, 2 or 6 for triangle, rectangle or polyline point lists, 4 for an arrow,
        // and 3 for a circle or ellipse. Null or short data, or an unknown kind, returns false
        // with nothing changed. Generated commands use the mean width of the commands they
        // replace.
        boolean bResult = false;
        if (data == null || data.length < 2) {
            return false;
        }

        // Measured before clear() empties the list; an empty stroke gives 0.
        float aTraceWidth = calcAverageWidth();
        switch (data[0]) {
            case 1:
            case 2:
            case 6:
            {
                // polygon or polyline: data[1] is number of coordinates, followed by coordinates
                clear();

                // data[1] counts coordinate values, not points, and those values start at data[2].
                // They are ints, converted to float here; a triangle with data[1] = 8 has four x,y
                // pairs.
                float aPointsList[] = new float[data[1]];
                for (int i = 0; i < aPointsList.length; i++) {
                    aPointsList[i]  = data[i + 2];
                }

                matrix.mapPoints(aPointsList);

                addCommand(VectorInkCommand.moveTo(aPointsList[0], aPointsList[1], aTraceWidth, 0));
                // Triangles and rectangles are closed: their last pair is drawn but left out of
                // _shapePoints, so a triangle with 8 values keeps 6. Polylines keep every pair.
                boolean bClosedLine = (data[0] != 6);

                int aPoliesArrayLen = aPointsList.length;
                if (bClosedLine)
                    aPoliesArrayLen -= 2;
                float[] aPolyses = new float[aPoliesArrayLen];
                int aPolysOffset = 0;
                _shapePoints = aPolyses;
                _shapePoints[aPolysOffset++] = aPointsList[0];
                _shapePoints[aPolysOffset++] = aPointsList[1];

                for(int i = 2; i<aPointsList.length; i+=2) {
                    addCommand(VectorInkCommand.lineTo(aPointsList[i], aPointsList[i+1], aTraceWidth, 0));

                    // Copying stops once _shapePoints is full, which for closed shapes skips the
                    // final pair.
                    if (aPolysOffset < aPolyses.length) {
                        aPolyses[aPolysOffset++] = aPointsList[i];
                        aPolyses[aPolysOffset++] = aPointsList[i + 1];
                    }
                }
                if (bClosedLine) {
                    // The fill keeps the RGB with alpha 0. A black stroke therefore gets fill 0,
                    // which the encoders treat as no fill.
                    setFillColor((_color & 0x00ffffff) | SHAPE_FILL_ALPHA << 24);
                }

                if (data[0] == 2)
                    _strokeType = STROKE_TYPE_SHAPE_RECTANGLE;
                else if (data[0] == 1)
                    _strokeType = STROKE_TYPE_SHAPE_TRIANGLE;
                else
                    _strokeType = STROKE_TYPE_SHAPE_POLYLINE;
                bResult = true;

                break;
            }
            case 4:
                // arrow
                clear();
                // Needs values up to data[5]: start x, y and end x, y. The commands are already
                // cleared even when this check fails.
                if (data[1] > 4) {
                    matrix.mapPoints(_shapePoints = new float[]{data[2], data[3], data[4], data[5]});
                    rebuildArrowPath(_shapePoints[0], _shapePoints[1], _shapePoints[2], _shapePoints[3], aTraceWidth);
                    setFillColor((_color & 0x00ffffff) | SHAPE_FILL_ALPHA << 24);
                    _strokeType = STROKE_TYPE_SHAPE_ARROW;
                    bResult = true;
                }
                break;

            case 3:
                // ellipse: data[1] is 3 for circle, 6 for ellipse
                if (data[1] == 3) {
                    float[] center = new float[]{data[2], data[3]};

                    matrix.mapPoints(center);
                    float centerX = center[0];
                    float centerY = center[1];

                    // mapRadius gives the mean scaled radius, so a non-uniform matrix still yields
                    // a single radius.
                    float radius = matrix.mapRadius(data[4]);

                    clear();
                    // The origin and (0, radius) are translated with the outline, so they end up
                    // as the center and a rim point.
                    _shapePoints = new float[]{0,0,0,radius};

                    // draw circle from quad Bezier curves
                    float aPointsList[] = generateCirclePointsOfQuadBeziers(radius, 10);

                    // Ten quad curves around the origin, moved to the center, give a closed
                    // outline of a moveTo plus ten curves.
                    Matrix transform = new Matrix();
                    transform.postTranslate(centerX, centerY);
                    transform.mapPoints(aPointsList);
                    transform.mapPoints(_shapePoints);

                    for (VectorInkCommand cmd : generateCommandsFromBezierPts(aPointsList, aPointsList.length, aTraceWidth)) {
                        addCommand(cmd);
                    }
                    setFillColor((_color & 0x00ffffff) | SHAPE_FILL_ALPHA << 24);
                    _strokeType = STROKE_TYPE_SHAPE_CIRCLE;
                    bResult = true;
                } else if (data[1] == 6) {
                    float[] center = new float[]{data[2], data[3]};

                    matrix.mapPoints(center);
                    float centerX = center[0];
                    float centerY = center[1];

                    float radiusX = matrix.mapRadius(data[4]);
                    float radiusY = matrix.mapRadius(data[5]);

                    // The rotation below is 90° minus atan2(data[6], data[7]) in degrees; data[6]
                    // = 1 and data[7] = 0 give 90°, so no rotation.
                    double angle = Math.atan2(data[6],data[7]);

                    clear();

                    // draw ellipse
                    float aPointsList[] = generateCirclePointsOfQuadBeziers(radiusY, 10);

                    // The center and the four axis ends of a circle of radius radiusY. After the x
                    // scale, the left and right ends sit at ±radiusX.
                    _shapePoints = new float[]{0,0,-radiusY,0,0,-radiusY,radiusY,0,0,radiusY};

                    Matrix transform = new Matrix();
                    // The post calls apply scale, then rotate, then translate, turning the circle
                    // into the rotated ellipse at its center.
                    transform.postScale(radiusX/radiusY, 1.0f);
                    transform.postRotate(90-(float)(angle*180/Math.PI));
                    transform.postTranslate(centerX, centerY);
                    transform.mapPoints(aPointsList);
                    transform.mapPoints(_shapePoints);
                    for(VectorInkCommand cmd: generateCommandsFromBezierPts(aPointsList, aPointsList.length, aTraceWidth)) {
                        addCommand(cmd);
                    }
                    setFillColor((_color & 0x00ffffff) | SHAPE_FILL_ALPHA << 24);
                    _strokeType = STROKE_TYPE_SHAPE_ELLIPSE;
                    bResult = true;
                }
                break;

        }

        return bResult;
    }

    @Override
	public boolean writeJSON(JsonWriter wr, boolean bIgnoreObjectSpecifier) throws JSONException
	{
		// Streams the form read by readJSON. Colors are 8-digit hex strings; '%08x' prints
		// negative ints as unsigned, so 0xFF000000 becomes ff000000. Commands are Base64 packed
		// bytes under pathData. The color is written as stored, even for highlighters. An
		// IOException from the writer becomes a JSONException, and the method returns true
		// otherwise.
		try {
            if (!bIgnoreObjectSpecifier)
                wr.beginObject();

            wr.name(META_ATTR_STROKETYPE).value(_strokeType);

            wr.name(META_ATTR_COLOR);
            wr.beginObject();
            wr.name(META_ATTR_ARGB).value(String.format("%08x", _color));
            wr.endObject();

            if (_fillColor != 0) {
                wr.name(META_ATTR_FILLCOLOR);
                wr.beginObject();
                wr.name(META_ATTR_ARGB).value(String.format("%08x", _fillColor));
                wr.endObject();
            }

            if (_bClosed)
                wr.name(META_ATTR_CLOSED).value(_bClosed);

            wr.name(META_ATTR_FIXWIDTH).value(_fixWidth);

            if (!_commands.isEmpty()) {
                String aCmdsBase64Data = encodeCommandsBase64String();
                if (aCmdsBase64Data != null)
                    wr.name(META_ATTR_COMMANDS_64).value(aCmdsBase64Data);
            }

            if (!bIgnoreObjectSpecifier)
                wr.endObject();
        } catch (java.io.IOException ex) {
            throw new JSONException("InkPageLayer:writeJSON: IOException");
        }
		
		return true;
	}

	@Override
	public void encodeToInkML(XmlSerializer serializer) throws IOException
	{
        // Writes one trace element with attributes prefixed by 'enink:'. Each command adds x, y
        // and width times 100, truncated to int, so 1.239 becomes 123 and reads back as 1.23. Each
        // curve first adds its midpoint triplet, from which the reader recovers the control point.
        String ns = "";
        serializer.startTag(ns, "trace");
        serializer.attribute(ns, "enink:" + META_ATTR_STROKETYPE, Integer.toString(_strokeType));

        if (_strokeType == STROKE_TYPE_IOS_HIGHLIGHTER) {
            serializer.attribute(ns, "enink:" + META_ATTR_COLOR, Integer.toString(0xFF000000 | _color));
        } else {
            serializer.attribute(ns, "enink:" + META_ATTR_COLOR, Integer.toString(_color));
        }

        serializer.attribute(ns, "enink:" + META_ATTR_FIXWIDTH, Float.toString(_fixWidth));
        if (_fillColor != 0)
            serializer.attribute(ns, "enink:" + META_ATTR_FILLCOLOR, Integer.toString(_fillColor));
        if (_bClosed)
            serializer.attribute(ns, "enink:" + META_ATTR_CLOSED, Boolean.toString(_bClosed));

        // Computed even when no text is written. For non-arrows it may rewrite repeated curves as
        // reflected ones in _commands.
        int aCmdsPattern = getHeaderForStroke(_strokeType != STROKE_TYPE_SHAPE_ARROW);
        boolean bWriteCommands = false;
		if (aCmdsPattern != 0) {
            int repeatType = (aCmdsPattern >> 26) & 0x07;
            // These are the run kinds parseInkMLIntPath accepts. Any other run, or a zero pattern,
            // leaves the trace without command text.
            if (repeatType == CMD_DATA_REPEAT_L ||
                    repeatType == CMD_DATA_REPEAT_T ||
                    repeatType == CMD_DATA_REPEAT_Q ||
                    repeatType == CMD_DATA_REPEAT_NONE) {
                // save commands/points multiplied by 100 as integers
                serializer.attribute(ns, "enink:" + META_ATTR_CMDSPATTERN, Integer.toString(aCmdsPattern));
                bWriteCommands = true;
            }
		}

        // Shape points are written as encoded text only when present and non-empty;
        // decodeFromInkML reads them back.
        if (_shapePoints != null && _shapePoints.length > 0) {
            String aShapePointsData = FloatArray.encodeArrayToString(_shapePoints, 0, _shapePoints.length);
            if (aShapePointsData != null)
                serializer.attribute(ns, "enink:" + META_ATTR_SHAPE_POINTS, aShapePointsData);
        }

        if (bWriteCommands) {
            StringBuilder sb = new StringBuilder(_commands.size() * 3 * 8 + 18 * 4);
            PointF lastPt = null;
            float lastWidth = 0;
            for (VectorInkCommand cmd : _commands) {
                // The midpoint triplet is (start + end + 2·control)/4, with the mean of the
                // previous and current widths. Start (0,0), control (2,2) and end (4,0) give 200
                // 100, and the reader recovers the control as 2·2 - (0+4)/2 = 2 and 2·1 - 0 = 2.
                if (cmd.isCurveTo()) {
                    // middle point of the curve
                    sb.append((int)(((lastPt.x + cmd._pt1.x + 2*cmd._pt2.x)) * 100 / 4)).append(' ');
                    sb.append((int)(((lastPt.y + cmd._pt1.y + 2*cmd._pt2.y)) * 100 / 4)).append(' ');
                    sb.append((int)((lastWidth + cmd._width)/2 * 100)).append(' ');
                }
                lastPt = cmd._pt1;
                sb.append((int) (cmd._pt1.x * 100)).append(' ');
                sb.append((int) (cmd._pt1.y * 100)).append(' ');
                sb.append((int) (cmd._width * 100)).append(' ');
                lastWidth = cmd._width;
            }

            serializer.text(sb.toString());
        }

		serializer.endTag(ns, "trace");
	}

    @Override
    public float fillSubStrokePath(final int numberOfPointsToSkipAtStart, final Path path)
    {
        // Draws the commands into path (reset first) and returns their mean width. Curves become
        // quadTo, and reflected ones use the previous control mirrored through the current start.
        // The first numberOfPointsToSkipAtStart commands aren't drawn but still update the point
        // and control tracking, and a moveTo to the last skipped end lets drawing continue from
        // there.
        path.reset();
        int numberOfPointsToSkip = numberOfPointsToSkipAtStart;

        float outMidWidth = 0;
        int aCounter = 0;
        PUPointF pt0 = null;
        PUPointF cp0 = null;
        PUPointF wcp = new PUPointF();

        for (VectorInkCommand cmd: _commands) {
            PUPointF pt1 = cmd._pt1;
            switch (cmd._operation) {
                case VectorInkCommand.COMMAND_MOVETO:
                    if (numberOfPointsToSkip <= 0) {
                        // start point is shifted slightly
                        path.moveTo(pt1.x-0.01f, pt1.y);
                    }
                    break;
                case VectorInkCommand.COMMAND_LINETO:
                    if (numberOfPointsToSkip <= 0) {
                        path.lineTo(pt1.x, pt1.y);
                    }
                    break;
                case VectorInkCommand.COMMAND_CURVETO: {
                    PUPointF cp1 = cmd._pt2;
                    cp0 = cp1;
                    if (numberOfPointsToSkip <= 0) {
                        path.quadTo(cp1.x, cp1.y, pt1.x, pt1.y);
                    }
                    break;
                }
                case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                    wcp.set(
                            (pt0.x * 2 - cp0.x),
                            (pt0.y * 2 - cp0.y)
                    );
                    cp0 = wcp;
                    if (numberOfPointsToSkip <= 0) {
                        path.quadTo(cp0.x, cp0.y, pt1.x, pt1.y);
                    }
                    break;
            }
            // calc average width
            outMidWidth = (outMidWidth * aCounter + cmd._width) / ++aCounter;

            pt0 = cmd._pt1;
            if (--numberOfPointsToSkip == 0) {
                path.moveTo(pt0.x, pt0.y);
            }
        }
        return outMidWidth;
    }

    /**
     * Generate N quad curves for circle as 4*N points.
     * Returns 4*N+2 points to closing circle.
     */
    public final float[] generateCirclePointsOfQuadBeziers(float aRadius, int aNumberOfQuadCurves)
    {
        // Layout: for each curve, an on-circle point and then its control, plus the first point
        // again at the end, 4n + 2 floats in all. On-circle points sit every 2π/n starting from
        // the top, (0, -r). Each control sits at the middle angle, r / cos(π/n) from the center,
        // where the tangents at the two ends meet. For n = 10 that is 42 floats, with controls at
        // about 1.0515 r.
        int crCount4 = 4*aNumberOfQuadCurves;
        float[] aPointsList = new float[crCount4 + 2];
        double crStep = Math.PI / aNumberOfQuadCurves;
        double crAlpha = aRadius / Math.cos(crStep);

        for(int crPos=0; crPos<aNumberOfQuadCurves; crPos++) {
            aPointsList[crPos*4+0] = (float)(aRadius * Math.sin(crPos * 2 * crStep));
            aPointsList[crPos*4+1] = (float)(0-aRadius * Math.cos(crPos * 2 * crStep));
            aPointsList[crPos*4+2] = (float)(crAlpha * Math.sin((crPos * 2 + 1) * crStep));
            aPointsList[crPos*4+3] = (float)(0-crAlpha * Math.cos((crPos * 2 + 1) * crStep));
        }
        aPointsList[crCount4] = aPointsList[0]; aPointsList[crCount4+1] = aPointsList[1];

        return aPointsList;
    }

    /**
     * Turns that layout into a moveTo at the first pair and one curveTo for each following
     * control/end pair, all with traceWidth. aPointsCount is the number of floats to use, and an
     * array shorter than that yields an empty list. For example, 42 floats give a moveTo and ten
     * curves, the last ending at the start.
     */
    public final List<VectorInkCommand> generateCommandsFromBezierPts(float[] pointsList, int aPointsCount, float traceWidth)
    {
        List<VectorInkCommand> outCmds = new ArrayList<VectorInkCommand>();
        if (pointsList.length >= aPointsCount) {
            outCmds.add(VectorInkCommand.moveTo(new PUPointF(pointsList[0], pointsList[1]), traceWidth, 0));
            int aOffset = 2;
            while (aOffset < aPointsCount) {
                outCmds.add(VectorInkCommand.curveToPoint(new PUPointF(pointsList[aOffset+2], pointsList[aOffset+3]), new PUPointF(pointsList[aOffset], pointsList[aOffset+1]), traceWidth, 0));
                aOffset += 4;
            }
        }
        return outCmds;
    }

    /**
     * Parses two text forms into command lists: the SVG-like float text from JSON and the integer
     * triplets of InkML traces. setupParsing binds the string and the target list; after that, the
     * parse methods advance _parsePos and append commands. Because an instance holds per-parse
     * state, the callers here create a new one for each string.
     */
    public class PathParser
    {
        public char[] _chars;
        public int _parsePos;
        public int _strLen;
        /**
         * Divides InkML integers back into coordinates, so 1234 becomes 12.34.
         */
        public float _factor = INT_FACTOR;
        public List<VectorInkCommand> _cmds;
        /**
         * Scratch points reused for every SVG command; parsePts fills them in order.
         */
        public PUPointF[] _ptss = new PUPointF[]{new PUPointF(), new PUPointF()};
        /**
         * _xyw holds the current x, y, width triplet, and _xyw2 holds a curve's second triplet.
         */
        public int[] _xyw = new int[] {0,0,0}, _xyw2 = new int[]{0,0,0};
        /**
         * _lastX and _lastY hold the previous end point, which is where the next InkML curve
         * starts.
         */
        public float _lastX, _lastY, _width;

        /**
         * Reads a decimal number that starts at the first digit, '-' or '.' at or after _parsePos,
         * with an optional fraction and exponent, and leaves _parsePos just after it. It expects
         * another number in the text. Examples: '-1.25' gives -1 and then -1.25, and '1.5e-2'
         * gives 1.5 / 100 = 0.015.
         */
        public final float parseFloat()
        {
            final char[] chars = this._chars;
            final int len = this._strLen;
            int pos;
            for (pos = this._parsePos; pos < len; ++pos) {
                if ((chars[pos] >= '0' && chars[pos] <= '9') || chars[pos] == '-' || chars[pos] == '.') {
                    break;
                }
            }
            int decpart = 0;
            // positive/negative
            boolean isNegative = false;
            if (chars[pos] == '-') {
                ++pos;
                isNegative = true;
            }
            while (pos < len && chars[pos] <= '9' && chars[pos] >= '0') {
                decpart = decpart * 10 + (chars[pos] - 48);
                ++pos;
            }

            float value = isNegative ? decpart * -1 : decpart;
            if (pos < len && chars[pos] == '.') {
                ++pos;
                int exp = 0;
                long expDivisor = 1L;
                while (pos < len && chars[pos] <= '9' && chars[pos] >= '0') {
                    exp = exp * 10 + (chars[pos] - 48);
                    expDivisor *= 10L;
                    ++pos;
                }
                // add fractional part
                float fraction = exp;
                // The fraction is subtracted for negatives because value already carries the sign:
                // -1 minus 0.25 is -1.25.
                if (isNegative) {
                    value -= fraction / expDivisor;
                } else {
                    value = fraction / expDivisor + value;
                }
            }

            if (pos < len && (chars[pos] == 'e' || chars[pos] == 'E')) {
                ++pos;
                // scientific
                int exp = 0;
                boolean hasSign = chars[pos] == '-';
                // skip sign character
                if (hasSign || chars[pos] == '+') {
                    ++pos;
                }
                while (pos < len && chars[pos] <= '9' && chars[pos] >= '0') {
                    exp = exp * 10 + (chars[pos] - 48);
                    ++pos;
                }
                if (hasSign) {
                    value /= (float) Math.pow(10, exp);
                }
                else {
                    value *= (float) Math.pow(10, exp);
                }
            }

            this._parsePos = pos;
            return value;
        }

        /**
         * Reads an optionally negative integer, skipping any other characters before it. Returns
         * Integer.MAX_VALUE when no digit or '-' remains, which parseIntTriplet treats as the end
         * of the data.
         */
        public final int parseInt() {
            final char[] chars = _chars;
            final int len = _strLen;
            int pos;
            for (pos = this._parsePos; pos < len; ++pos) {
                if ((chars[pos] >= '0' && chars[pos] <= '9') || chars[pos] == '-') {
                    break;
                }
            }
            if (pos>=len)
                return Integer.MAX_VALUE;

            int decpart = 0;
            final boolean isNegative = (chars[pos] == '-');
            if (isNegative) {
                ++pos;
            }
            while (pos < len && chars[pos] <= '9' && chars[pos] >= '0') {
                decpart = decpart * 10 + (chars[pos] - 48);
                ++pos;
            }

            this._parsePos = pos;

            if (isNegative) {
                return -decpart;
            }
            return decpart;
        }

        /**
         * parse three integer values
         */
        public final boolean parseIntTriplet(int[] outXYW) {
            // Stops at the first missing value; earlier slots may already be overwritten when it
            // returns false.
            if ((outXYW[0] = parseInt())==Integer.MAX_VALUE)
                return false;
            if ((outXYW[1] = parseInt())==Integer.MAX_VALUE)
                return false;
            if ((outXYW[2] = parseInt())==Integer.MAX_VALUE)
                return false;
            return true;
        }

        public final void parsePt(PUPointF outPt) {
            outPt.x = parseFloat();
            outPt.y = parseFloat();
        }

        /**
         * Reads aPointsQuantity x,y pairs into _ptss, which has room for two.
         */
        public final void parsePts(int aPointsQuantity) {
            for (int ii = 0; ii < aPointsQuantity; ii++) {
                parsePt(_ptss[ii]);
            }
        }

        /**
         * Parses the letters M, L and T, each followed by x y width, and Q followed by control x
         * y, end x y and width. Commands are appended with timestamp 0, and spaces and commas
         * between them are skipped. An empty string gives true with no commands. Any other letter
         * is logged and returns false, leaving the commands parsed so far in cmds.
         */
        public boolean parseSvgFloatPath(String pathStr, List<VectorInkCommand> cmds)
        {
            setupParsing(pathStr, cmds);
            while (true) {
                while (this._parsePos < this._strLen
                        && (this._chars[this._parsePos] == ' ' || this._chars[this._parsePos] == ',')) {
                    ++this._parsePos;
                }
                if (this._parsePos >= this._strLen) {
                    break;
                }
                final char operationType = pathStr.charAt(this._parsePos++);
                switch (operationType) {
                    case 'M': {
                        parsePts(1);
                        cmds.add(VectorInkCommand.moveTo(_ptss[0], parseFloat(), 0));
                        break;
                    }
                    case 'L': {
                        parsePts(1);
                        cmds.add(VectorInkCommand.lineTo(_ptss[0], parseFloat(), 0));
                        break;
                    }
                    case 'Q': {
                        parsePts(2);
                        // Q text lists the control first, so _ptss[1] is the end and _ptss[0] the
                        // control, matching getSvgPathString.
                        cmds.add(VectorInkCommand.curveToPoint(_ptss[1], _ptss[0], parseFloat(), 0));
                        break;
                    }
                    case 'T': {
                        parsePts(1);
                        cmds.add(VectorInkCommand.curveToPointReflectingControl(_ptss[0], parseFloat(), 0));
                        break;
                    }
                    default: {
                        Logger.v("============= parsePath(): unknown operation: " + pathStr.charAt(this._parsePos - 1));
                        return false;
                    }
                }
            }
            return true;
        }

        /***
         * parse path on InkML format
         *
         * @return true if all operation is read
         */
        public boolean parseInkMLIntPath(String pathStr, List<VectorInkCommand> cmds, int aCmdsPattern) {
            // Parses separated integer triplets of x, y and width, each times 100. Pattern 0 means
            // a moveTo followed by lineTo triplets up to the end. Otherwise the pattern gives the
            // prefix, run and suffix, read in that order. A missing prefix, an unsupported run or
            // too few triplets returns false, leaving the commands read so far in cmds.
            setupParsing(pathStr, cmds);

            if (aCmdsPattern==0) {
                // format without commands pattern: moveTo followed by lineTo commands
                if (!parseInkML_moveTo()) {
                    return false;
                }
                // find next number
                while (this._parsePos < this._strLen && (pathStr.charAt(this._parsePos) < '0' || pathStr.charAt(_parsePos) > '9'))
                    this._parsePos++;

                // Skipping non-digits after each triplet lets the loop end cleanly once only
                // separators remain.
                while (_parsePos < _strLen) {
                    if (!parseInkML_lineTo()) {
                        return false;
                    }
                    // find next number
                    while (this._parsePos < this._strLen && (pathStr.charAt(this._parsePos) < '0' || pathStr.charAt(_parsePos) > '9'))
                        this._parsePos++;
                }

                return true;
            }

            int aPrefixDataType = (aCmdsPattern >> 29) & 0x07; // const
            int aRepeatCommandsType = (aCmdsPattern >> 26) & 0x07; // const
            int aSuffixDataType = (aCmdsPattern >> 24) & 0x03; // const
            int aRepeatCounterFull = aCmdsPattern & 0x00FFFFFF; // const

            if (aRepeatCounterFull > 0) {
                if (aRepeatCommandsType != CMD_DATA_REPEAT_L &&
                        aRepeatCommandsType != CMD_DATA_REPEAT_T &&
                        aRepeatCommandsType != CMD_DATA_REPEAT_Q &&
                        aRepeatCommandsType != CMD_DATA_REPEAT_NONE) {
                    return false;   // unknown optimization format, sorry!
                }
            }

            // parse prefix
            switch(aPrefixDataType) {
                case CMD_DATA_PREFIX_ML:
                    if(!parseInkML_moveTo())
                        return false;
                    if(!parseInkML_lineTo())
                        return false;
                    break;
                case CMD_DATA_PREFIX_MQ:
                    if(!parseInkML_moveTo())
                        return false;
                    if(!parseInkML_curveTo())
                        return false;
                    break;
                case CMD_DATA_PREFIX_MQQ:
                    if(!parseInkML_moveTo())
                        return false;
                    if(!parseInkML_curveTo())
                        return false;
                    if(!parseInkML_curveTo())
                        return false;
                    break;
                case CMD_DATA_PREFIX_MLQ:
                    if(!parseInkML_moveTo())
                        return false;
                    if(!parseInkML_lineTo())
                        return false;
                    if(!parseInkML_curveTo())
                        return false;
                    break;
                case CMD_DATA_PREFIX_M: {
                    if(!parseInkML_moveTo())
                        return false;
                    break;
                }
                case CMD_DATA_PREFIX_NONE: {
                    // path without prefix is not supported
                    return false;
                }
                default:
                    Logger.v("============= parseInkMLIntPath(): nonstandard prefix");
                    return false;
            }

            // parse repeated commands
            if (aRepeatCommandsType == CMD_DATA_REPEAT_L) {
                for (int ii=0; ii<aRepeatCounterFull; ii++) {
                    // read lineTo
                    if (!parseInkML_lineTo())
                        return false;
                }
            }
            else if (aRepeatCommandsType == CMD_DATA_REPEAT_T) {
                for (int ii=0; ii<aRepeatCounterFull; ii++) {
                    // read reflected curveTo
                    if (!parseInkML_reflectTo())
                        return false;
                }
            }
            else if (aRepeatCommandsType == CMD_DATA_REPEAT_Q) {
                for (int ii=0; ii<aRepeatCounterFull; ii++) {
                    // read curveTo
                    if (!parseInkML_curveTo())
                        return false;
                }
            }

            // parse suffix
            switch (aSuffixDataType) {
            case CMD_DATA_SUFFIX_NONE:
                break;
            case CMD_DATA_SUFFIX_L:
                if (!parseInkML_lineTo()) {
                    return false;
                }
                break;
            case CMD_DATA_SUFFIX_Q:
                if (!parseInkML_curveTo()) {
                    return false;
                }
                break;
            default:
                Logger.v("============= parseInkMLIntPath(): nonstandard suffix");
                return false;
            }

            return true;
        }

        /**
         * parse curveTo from InkMl
         */
        public boolean parseInkML_curveTo() {
            // the first triplet is the middle point of the curve:
            // mid = (lastPt + 2*cp + pt) / 4, so cp = 2*mid - (lastPt + pt) / 2
            if (!parseIntTriplet(_xyw))
                return false;
            if (!parseIntTriplet(_xyw2))
                return false;
            // Example: previous end (0,0), then triplets 200 100 w and 400 0 w, give end (4,0) and
            // control (2·2 - 2, 2·1 - 0) = (2,2). The end point becomes the start of the next
            // curve.
            float x = _xyw2[0]/_factor, y = _xyw2[1]/_factor;
            float cpx = (_xyw[0]*2/_factor) - (_lastX+x)/2;
            float cpy = (_xyw[1]*2/_factor) - (_lastY+y)/2;
            _lastX = x;
            _lastY = y;
            _cmds.add(VectorInkCommand.curveToPoint(x, y, cpx, cpy, _xyw2[2]/_factor, 0));
            return true;
        }

        /**
         * parse lineTo from InkML
         */
        public boolean parseInkML_lineTo() {
            if (!parseIntTriplet(_xyw))
                return false;
            // Each of these readers updates _lastX/_lastY, so a following curve computes its
            // control from the right start.
            _lastX = _xyw[0]/_factor; _lastY = _xyw[1]/_factor;
            _cmds.add(VectorInkCommand.lineTo(_lastX, _lastY, _xyw[2]/_factor, 0));
            return true;
        }

        /**
         * parse moveTo from InkML
         */
        public boolean parseInkML_moveTo() {
            if (!parseIntTriplet(_xyw))
                return false;
            _lastX = _xyw[0]/_factor; _lastY = _xyw[1]/_factor;
            _cmds.add(VectorInkCommand.moveTo(_lastX, _lastY, _xyw[2]/_factor, 0));
            return true;
        }

        /**
         * parse reflected curveTo from InkML
         */
        public boolean parseInkML_reflectTo() {
            if (!parseIntTriplet(_xyw))
                return false;
            _lastX = _xyw[0]/_factor; _lastY = _xyw[1]/_factor;
            _cmds.add(VectorInkCommand.curveToPointReflectingControl(_lastX, _lastY, _xyw[2]/_factor, 0));
            return true;
        }

        /**
         * _lastX and _lastY are left alone; every path parseInkMLIntPath accepts begins with a
         * moveTo, which sets them.
         */
        public void setupParsing(String pathStr, List<VectorInkCommand> cmds) {
            this._strLen = pathStr.length();
            this._parsePos = 0;
            this._cmds = cmds;
            this._chars = pathStr.toCharArray();
        }
    }

    /**
     * Nested SAX handler for a trace's content. It gathers the trace text, ignores 'path' child
     * elements and rejects any other child. When the trace ends, it parses the text with the
     * stored pattern into the enclosing stroke's _commands.
     */
    public class StrokeDataHandler extends NestedInkMLHandler {
		public int _cmdsPattern;

		/**
		 * Text gathered so far. It stays null until the first characters call, so a trace without
		 * text parses nothing.
		 */
		public String _charsStr = null;

		public StrokeDataHandler(XMLReader parser, ContentHandler parentHandler, String endTag, int aCmdsPattern) {
			super(parser, parentHandler, endTag);
			_cmdsPattern = aCmdsPattern;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException
		{
			// SAX may deliver one text node across several characters calls, so the chunks are
			// joined before parsing.
			String aCharsStr = String.copyValueOf(ch, start, length);
			if (_charsStr == null) {
				_charsStr = aCharsStr;
			}
			else {
				StringBuilder sb = new StringBuilder();
				sb.append(_charsStr);
				sb.append(aCharsStr);
				_charsStr = sb.toString();
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
            if ("trace".equals(localName)) {
                if (_charsStr != null)
                    parseChars(_charsStr);
            }
            super.endElement(uri, localName, qName);
		}
		
		public void parseChars(String value)
		{
			PathParser parser = new PathParser();
			// If the parse fails, the commands read so far are kept, unless there are fewer than
			// two. A single moveTo on its own is discarded.
			parser.parseInkMLIntPath(value, _commands, _cmdsPattern);
			if (_commands.size() < 2)
				_commands.clear();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException 
		{
			// 'path' children are accepted and ignored; any other element name throws
			// SAXException.
			if ("path".equals(localName)) {
							
			}
			else {
				throw new SAXException("startElement() called in PageDataHandler for unknow name: " + localName);
			}
		}
	}
}
