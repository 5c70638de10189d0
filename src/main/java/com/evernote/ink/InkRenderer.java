/*
 * Parses a text ink document, loads its strokes into an InkStor scaled to a target width, and
 * renders them as Android bitmaps over a ruled background, either as one PNG or as a series of PNG
 * slices. The constructor decodes the document, derives a scale from paper width to render width,
 * scales grid steps and stroke points, and records the ink bounds. getImageFrame then draws
 * background and visible strokes into a RenderingBuffer. Stroke points are packed ints, x in the
 * low 16 bits and y in the high 16, multiplied by 8 for the 8x polyline calls. Filtered strokes
 * pass through a smoothing filter whose state lives in instance fields.
 */
package com.evernote.ink;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.ink.rfremote.RMP;
import com.evernote.ink.rfremote.RMPInk;
import com.evernote.ink.rfremote.RMPRMRqMsg;
import com.evernote.ink.smg.LinearBrush;
import com.evernote.ink.smg.PenBrush;
import com.evernote.ink.smg.Rectangle;
import com.evernote.ink.smg.RenderingBuffer;
import com.evernote.ink.smg.SmoothGraphics;

import java.io.CharArrayWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class InkRenderer {

    /**
     * Indexed by writing-tool number in AddRMPInk; the name at index 0 is never matched, and index
     * 3 makes a stroke take paper_col as its color.
     */
    public static final String WritingToolNames[] = { "VOID", "Pencil", "Pen", "Whiter", "Eraser" };

    /**
     * Static and read only by AddRMPInk for tool-3 strokes; unlike BACK_COLOR, the constructor
     * never updates it.
     */
    public static int paper_col = Color.argb(255, 255, 255, 192);
    /**
     * Static, so each constructor call overwrites the background and grid colors for every
     * InkRenderer instance.
     */
    public static int BACK_COLOR = Color.argb(255, 255, 255, 192);
    public static int GRID_COLOR = Color.argb(255, 192, 192, 255);

    /**
     * Render width in pixels; the constructor replaces it with smartphoneWidth when that is
     * positive, and it limits both the grid lines and the output bitmaps.
     */
    public int WIDTH_STEP = 640;
    public int GRID_STEP_H = 32;
    public int GRID_STEP_V = 32;
    /**
     * Fraction of the ink bounds width that getInkDocHeight adds below the ink.
     */
    public double INK_HEIGHT_PAD_PCT = 0.1;

    public InkStyle inkStyle = new InkStyle();

    public InkStor _inkStore;
    public Rectangle _boundsRect;

    // for filtered strokes;
    public int x1, x2, x3;
    /**
     * Filter state at ninefold scale: x1,y1 hold the last smoothed point, x2,y2 the last input
     * point, and x3,y3 the current input; filterStart seeds all three.
     */
    public int y1, y2, y3;

    /**
     * Filter output: filterStart fills index 0, and each filterContinue fills all three, which
     * filteredPolylineContinue then reads.
     */
    public int filteredXs[] = new int[3];
    public int filteredYs[] = new int[3];
    /**
     * Last pen position in 8x units, set by drawStroke and drawStrokeFiltered; it is the reference
     * point for the brush-step distance test.
     */
    public Point lastPoint;

    /*
     * DISPLAY BACKGROUND ROUTINE
     */
    public void drawBackground(RenderingBuffer rbuf) {
        // Fills the buffer with BACK_COLOR and draws 1-pixel grid lines in GRID_COLOR, then
        // restores the original background color so that later fills are unaffected.
        SmoothGraphics smooth_Graphics = rbuf.getSmoothGraphics();

        int backup_color = smooth_Graphics.getBackgroundColor();
        int loc_X = rbuf.getLocation().x;
        int loc_Y = rbuf.getLocation().y;
        int w = rbuf.getWidth();
        int h = rbuf.getHeight();

        smooth_Graphics.setBackgroundColor(BACK_COLOR);
        smooth_Graphics.fillRect(loc_X, loc_Y, w, h);

        smooth_Graphics.setBackgroundColor(GRID_COLOR);

        // A zero step would never advance the loop, so a grid with no step is skipped; vertical
        // lines sit at absolute x values (step-1, 2*step-1, and so on below WIDTH_STEP), whatever
        // the buffer's x location.
        if (GRID_STEP_V > 0) {
            for (int x = GRID_STEP_V - 1; x < WIDTH_STEP; x += GRID_STEP_V) {
                smooth_Graphics.fillRect(x, loc_Y, 1, h);
            }
        }

        if (GRID_STEP_H > 0) {
            // The first horizontal line falls on the step grid after loc_Y: with loc_Y 100 and
            // step 32 it is (100/32+1)*32-1 = 127, and with loc_Y 0 it is 31.
            int y1 = (loc_Y / GRID_STEP_H + 1) * GRID_STEP_H - 1;
            for (int y = y1; y < loc_Y + h; y += GRID_STEP_H) {
                smooth_Graphics.fillRect(0, y, WIDTH_STEP, 1);
            }
        }

        // reset background color
        smooth_Graphics.setBackgroundColor(backup_color);
    }

    /*
     * DISPLAY INK ROUTINE
     */
    public void drawInk(SmoothGraphics smoothGraphics, InkStor inkStore, Point viewLocation) {
        // View rectangle in document coordinates, used to skip strokes whose corrected bounds miss
        // this frame.
        Rectangle view = new Rectangle(viewLocation.x, viewLocation.y, smoothGraphics.getWidth(), smoothGraphics.getHeight());

        if (inkStore == null) {
            return;
        }

        for (int df = 0; df < inkStore.GetNumStrokes(); df++) {

            if (inkStore.GetStrokeErasedStatus(df)) {
                // stroke doesn't exist anymore
                continue;
            }

            if (!inkStore.GetStrokeRectCorrect(df).intersects(view)) {
                // stroke is not in the rendered Bitmap
                continue;
            }

            int[] xydata = inkStore.GetStroke(df);

            if (xydata.length < 1) {
                // no point in stroke
                continue;
            }

            // Type 2 gets a PenBrush and any other type a LinearBrush, both sized by the stroke
            // width.
            int type = inkStore.GetStrokeType(df);
            if (type != 2) {
                // draw as rect
                smoothGraphics.setBrush(LinearBrush.getBrush(inkStore.GetStrokeWidth(df)));
            } else {
                // draw as trail
                smoothGraphics.setBrush(PenBrush.getBrush(inkStore.GetStrokeWidth(df)));
            }

            // OR with 0xFF000000 forces full alpha whatever the stored color holds.
            smoothGraphics.setBrushColor(inkStore.GetStrokeColor(df) | 0xFF000000);

            // Subtype 2 goes through the smoothing filter; every other subtype is drawn point to
            // point.
            if (inkStore.GetStrokeSubType(df) == 2) {
                // filtered stroke:
                drawStrokeFiltered(smoothGraphics, xydata);

            } else {
                // non filtered stroke:
                drawStroke(smoothGraphics, xydata);
            }
        }
    }

    public final void drawStroke(SmoothGraphics smoothGraphics, int[] xydata) {

        // Each int packs a signed 16-bit x in the low half and y in the high half, shifted left 3
        // for the 8x calls: 0x00140010 gives x 16 and y 20, drawn at 128, 160.
        smoothGraphics
                .startPolyLine8x((short) (xydata[0] & 0x0ffff) << 3, (short) (xydata[0] >> 16) << 3);

        lastPoint = smoothGraphics.getLastPoint8x();

        for (int s = 1; s < xydata.length; ++s) {
            int x = ((short)(xydata[s] & 0x0000ffff)) << 3;
            int y = ((short)((xydata[s] >> 16) & 0x0000ffff)) << 3;

            smoothGraphics.continuePolyLine8x(x, y);
        }

        lastPoint = smoothGraphics.getLastPoint8x();
    }

    public final void drawStrokeFiltered(SmoothGraphics smoothGraphics, int[] xydata) {

        // The filter starts at the raw first point; each later point goes to filterContinue except
        // the last, which goes to filterFinish so the curve ends on it.
        filterStart((short) (xydata[0] & 0x0ffff) << 3, (short) (xydata[0] >> 16) << 3, filteredXs, filteredYs);

        filteredPolylineStart(filteredXs, filteredYs, smoothGraphics);

        lastPoint = smoothGraphics.getLastPoint8x();

        int last = xydata.length - 1;

        for (int s = 1; s < xydata.length; ++s) {
            int x = ((short)(xydata[s] & 0x0000ffff)) << 3; // decode x
            int y = ((short)((xydata[s] >> 16) & 0x0000ffff)) << 3; // decode y

            if (s < last) {
                filterContinue(x, y, filteredXs, filteredYs);
            } else {
                filterFinish(x, y, filteredXs, filteredYs);
            }

            filteredPolylineContinue(filteredXs, filteredYs, smoothGraphics);
        }

        lastPoint = smoothGraphics.getLastPoint8x();

    }

    /*
     * actual low level drawing routines
     */

    // * draw curve with filtering coordinates
    public final void filterStart(int x, int y, int[] filteredXs, int[] filteredYs) {
        // Coordinates are held at nine times scale (x<<3 plus x), so the thirds taken in
        // filterContinue lose less to integer division; the output point itself stays unscaled, so
        // x 8 is stored as 72 but output as 8.
        x3 = (x << 3) + (x << 0);
        x2 = x3;
        x1 = x3;
        y3 = (y << 3) + (y << 0);
        y2 = y3;
        y1 = y3;

        filteredXs[0] = x;
        filteredYs[0] = y;
    }

    // * draw curve continue with filtering coordinates
    public void filterContinue(int x, int y, int[] filteredXs, int[] filteredYs) {
        // Each call takes one input point and emits three smoothed points, comparing the new input
        // (scaled by 9) with the previous input held in x2,y2.
        x3 = (x << 3) + (x << 0);
        y3 = (y << 3) + (y << 0);
        int x3_single = x3;
        int y3_single = y3;

        // points at one and two thirds from the previous to the new input point
        int x_third = (x3_single - x2) / 3 + x2;
        int y_third = (y3_single - y2) / 3 + y2;
        int x_two_thirds = (x3_single - x2) * 2 / 3 + x2;
        int y_two_thirds = (y3_single - y2) * 2 / 3 + y2;

        // Each smoothed point moves one third of the way from the one before toward the next
        // target. Starting from 0 with new x 9: x3 81, third 27, two-thirds 54, x1_smooth 0,
        // x2_smooth 9, x3_smooth 24.
        int x1_smooth = (x2 - x1) / 3 + x1;
        int y1_smooth = (y2 - y1) / 3 + y1;
        int x2_smooth = (x_third - x1_smooth) / 3 + x1_smooth;
        int y2_smooth = (y_third - y1_smooth) / 3 + y1_smooth;
        int x3_smooth = (x_two_thirds - x2_smooth) / 3 + x2_smooth;
        int y3_smooth = (y_two_thirds - y2_smooth) / 3 + y2_smooth;

        // The last smoothed point and the raw input carry over as the next call's state; in the
        // example, x1 becomes 24 and x2 81.
        x1 = x3_smooth;
        x2 = x3_single;
        y1 = y3_smooth;
        y2 = y3_single;

        // Dividing by 9 returns to 8x units, so the example outputs 0, 1 and 2.
        filteredXs[0] = x1_smooth / 9;
        filteredXs[1] = x2_smooth / 9;
        filteredXs[2] = x3_smooth / 9;
        filteredYs[0] = y1_smooth / 9;
        filteredYs[1] = y2_smooth / 9;
        filteredYs[2] = y3_smooth / 9;

    }

    // * draw curve finish with filtering coordinates
    public final void filterFinish(int x, int y, int[] filteredXs, int[] filteredYs) {
        // Smooths like any other point, but then replaces the final output with the raw input, so
        // the stroke ends exactly on its last recorded point.
        filterContinue(x, y, filteredXs, filteredYs);

        // nur hier unterschied
        filteredXs[2] = x;
        filteredYs[2] = y;
    }

    public final void filteredPolylineStart(int[] filteredXs, int[] filteredYs, SmoothGraphics smoothGraphics) {
        smoothGraphics.startPolyLine8x(filteredXs[0], filteredYs[0]);
    }

    public final void filteredPolylineContinue(int[] filteredXs, int[] filteredYs, SmoothGraphics smoothGraphics) {
        // The step comes from inkStyle's brush, not from the brush drawInk set for this stroke.
        int brushStep = inkStyle.brush.getStep();

        // A filtered point is drawn only when its larger axis distance from lastPoint reaches the
        // brush step; lastPoint is not updated inside this loop, so all three points are measured
        // from the same place.
        for (int c = 0; c < 3; c++) {
            int dx = lastPoint.x - filteredXs[c];
            if (dx < 0) {
                dx = -dx;
            }
            int dy = lastPoint.y - filteredYs[c];
            if (dy < 0) {
                dy = -dy;
            }
            if (dy > dx) {
                dx = dy;
            }

            if (dx >= brushStep) {
                smoothGraphics.continuePolyLine8x(filteredXs[c], filteredYs[c]);
            }
        }
    }

    /*
     * Constructors
     */

    public InkRenderer(InputStream is, int smartphoneWidth) throws Exception {
        this(readAsString(is, 32000), smartphoneWidth);
    }

    public InkRenderer(String src, int smartphoneWidth) throws Exception {
        // Keeps the text between the markers, where 14 is the length of the start marker; without
        // a start marker the whole string is decoded.
        int startkey = src.indexOf("RMMessageStart");
        if (startkey >= 0) {
            src = src.substring(startkey + 14, src.lastIndexOf("RMMessageEnd"));
        }
        src = RMP.Desc(src);
        RMPRMRqMsg freemind = new RMPRMRqMsg();
        freemind.SetDoc(src);

        // Paper width defaults to the render width, which gives a scale of 1; paper 1280 with
        // smartphoneWidth 640 gives a scale of 2.0.
        int paperWidth = parseInt(freemind.GetPaperWidth(), WIDTH_STEP);
        if (smartphoneWidth > 0) {
            this.WIDTH_STEP = smartphoneWidth;
        }
        double fPrev2EndScale = (double)paperWidth / WIDTH_STEP;

        // Grid steps are divided by the scale with rounding, and a missing step stays 0, so no
        // grid is drawn in that direction.
        GRID_STEP_H = scaleInt(parseInt(freemind.GetGridHor(), 0), fPrev2EndScale);
        GRID_STEP_V = scaleInt(parseInt(freemind.GetGridVer(), 0), fPrev2EndScale);

        // Colors are forced opaque and written to the static fields.
        BACK_COLOR = parseColor(freemind.GetPaperCol(), BACK_COLOR) | 0xFF000000;
        GRID_COLOR = parseColor(freemind.GetGridCol(), GRID_COLOR) | 0xFF000000;

        RMPInk rmpInk = freemind.GetInk();

        InkStor inkStore = new InkStor();
        // Strokes are added at the same scale; a false result aborts construction.
        if (!AddRMPInk(rmpInk, inkStore, fPrev2EndScale)) {
            throw new Exception("Error during inkStore creation");
        }

        _inkStore = inkStore;

        // When the store reports no bounds, a 10 by 10 rectangle at the origin is used, so
        // getInkDocHeight still has values to work with.
        _boundsRect = inkStore.getRealBounds();
        if (_boundsRect == null) {
            _boundsRect = new Rectangle(0, 0, 10, 10);
        }
    }

    public boolean generatePngStream(java.io.OutputStream outputStream) throws Exception {

        // Renders the whole document as one bitmap WIDTH_STEP wide; an exception from compress is
        // printed and reported as false. PNG is lossless, so the quality value of 90 has no
        // effect.
        int docHeight = getInkDocHeight();
        Bitmap image = getImageFrame(0, 0, WIDTH_STEP, docHeight);

        try {
            image.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int generatePngFiles(int viewport_height, String fn_prefix) throws Exception {
        int img_counter = 0;

        int docHeight = getInkDocHeight();

        // Cuts the document into horizontal slices; a viewport height of 0, or one taller than
        // what remains, is clipped to the rest. A height of 1000 with viewport 400 gives files
        // prefix1 to prefix3, the last one 200 tall.
        for (int y1 = 0; y1 < docHeight; y1 += viewport_height) {
            if (viewport_height == 0 || viewport_height > docHeight - y1) {
                viewport_height = docHeight - y1;
            }

            ++img_counter;
            Bitmap image = getImageFrame(0, y1, WIDTH_STEP, viewport_height);
            FileOutputStream out = null;

            try {
                // A failed write is printed but still counted in the returned total, and the
                // stream is closed in every case.
                out = new FileOutputStream(fn_prefix + img_counter + ".png");
                image.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.close(out);
            }
        }

        return img_counter;
    }

    /*
     * PUBLIC METHODS
     */

    public Bitmap getImageFrame(int viewport_x0, int viewport_y0, int viewport_width, int viewport_height) {
        // The brush and color from inkStyle are set first, but drawInk replaces both for each
        // stroke; the background is drawn before the ink so strokes land on top.
        RenderingBuffer rbuf = new RenderingBuffer(viewport_x0, viewport_y0, viewport_width, viewport_height);
        SmoothGraphics smoothGraphics = rbuf.getSmoothGraphics();

        smoothGraphics.setBrushColor(inkStyle.color);
        smoothGraphics.setBrush(inkStyle.brush);

        drawBackground(rbuf);

        drawInk(smoothGraphics, _inkStore, rbuf.getLocation());

        return rbuf.getBitmap();

    }

    public Rectangle getInkBoundsRect() {
        return _boundsRect;
    }

    public int getInkDocHeight() {
        // Bottom of the ink plus padding taken from its width: y 20, height 300 and width 500 give
        // 20 + 300 + 50 = 370.
        return _boundsRect.y + _boundsRect.height + (int)(INK_HEIGHT_PAD_PCT * _boundsRect.width);
    }

    public InkStyle getInkStyle() {
        return inkStyle;
    }

    public int getGridV(int V) {
        return GRID_STEP_V;
    }

    public int getGridH() {
        return GRID_STEP_H;
    }

    public void setInkStyle(InkStyle inkStyle) {
        this.inkStyle = inkStyle;
    }

    public int parseColor(String scolor, int default_result) {
        return parseInt(scolor, default_result);
    }

    /**
     * Returns default_result for null or for text that Integer.parseInt rejects, such as a color
     * name; parseColor relies on this same decimal parsing.
     */
    public int parseInt(String tail, int default_result) {
        int result = default_result;

        if (tail == null) {
            return result;
        }

        try {
            result = Integer.parseInt(tail);
        } catch (NumberFormatException nfe) {
            // use no value, don't parse bad files i.e. with color=RED
        }
        return result;
    }

    public int scaleInt(int i_pixel, double fPrev2EndScale) {
        // Adds half the scale before dividing, so the result rounds: 50 at scale 2.0 gives
        // (1+50)/2 = 25.5, truncated to 25.
        return (int)((fPrev2EndScale / 2 + i_pixel) / fPrev2EndScale);
    }

    public static String readAsString(InputStream is, int bufsize) throws java.io.IOException {
        // Decodes with the platform default charset, reading bufsize chunks until end of stream;
        // it closes the input stream and returns null when nothing was read.
        Reader in = new InputStreamReader(is);
        char[] buffer = new char[bufsize];
        CharArrayWriter outArray = new CharArrayWriter(bufsize);
        int res;

        while ((res = in.read(buffer, 0, bufsize)) >= 0) {
            if (res != 0) {
                outArray.write(buffer, 0, res);
            }
        }

        is.close();
        if (outArray.size() == 0) {
            return null;
        }
        String sresult = outArray.toString();
        outArray.close();
        return sresult;
    }

    /**
     * Returns true only if the loop reaches every stroke: strokes with missing fields are skipped
     * with a message without changing the result, but an exception while parsing a stroke stops
     * the loop and makes the result false.
     */
    public static boolean AddRMPInk(RMPInk rmpInk, InkStor inkStore, double fPrev2EndScale) {
        int i_strk;
        if (rmpInk == null || inkStore == null) {
            return false;
        }

        int strokeCount = rmpInk.GetNumStrokes();

        for (i_strk = 0; i_strk < strokeCount; i_strk++) {
            int[] xydata = rmpInk.GetStrokeXYdata(i_strk);
            String stool = rmpInk.GetStrokeTool(i_strk);
            String swidth = rmpInk.GetStrokeWidth(i_strk);
            String scolor = rmpInk.GetStrokeColor(i_strk);
            String strnsp = rmpInk.GetStrokeTrnsp(i_strk);
            String stype = rmpInk.GetStrokeType(i_strk);

            if (xydata == null || stool == null || swidth == null || strnsp == null) {
                System.err.println("AddInk: Error parsing stroke " + i_strk);
                continue;
            }

            int writingtool;
            int width;
            int transparency;
            int color;
            int type;

            try {

                // Looks the tool up by name from index 1; with no name match it parses the tool as
                // a number, and non-numeric text becomes 1. So Pen gives 2, 7 gives 7 and Brush
                // gives 1.
                int i = 1;
                while (i < WritingToolNames.length) {
                    if (stool.equals(WritingToolNames[i])) {
                        break;
                    }
                    i++;
                }
                if (i == WritingToolNames.length) {
                    i = 0;
                }

                if (i == 0) {
                    try {
                        i = Integer.valueOf(stool).intValue();
                    } catch (NumberFormatException nfe) {
                        i = 1;
                    }
                }
                writingtool = i;

                width = Integer.valueOf(swidth).intValue();
                transparency = Integer.valueOf(strnsp).intValue();
                // Tool 3 takes paper_col as its color, so scolor may be null for it; for any other
                // tool, a null or non-numeric color throws and ends the loop.
                color = Integer.valueOf(writingtool == 3 ? paper_col : Integer.valueOf(scolor).intValue())
                        .intValue();

                // Without an explicit type, a stroke whose first and last packed points are equal
                // gets type 1, and any other gets 2.
                if (stype != null) {
                    type = Integer.valueOf(stype).intValue();
                } else {
                    if (xydata[0] == xydata[xydata.length - 1]) {
                        type = 1;
                    } else {
                        // can still be rect, so leave it.
                        type = 2;
                    }
                }

                // Only downscaling is applied: each point is unpacked, divided by the scale with
                // truncation to short, and repacked, and the width is divided too; x 300 and y 100
                // at scale 2 become 150 and 50.
                if (fPrev2EndScale > 1) {
                    for (i = 0; i < xydata.length; i++) {
                        short x = (short)(xydata[i] & 0x0ffff);
                        short y = (short)(xydata[i] >> 16);
                        x /= fPrev2EndScale;
                        y /= fPrev2EndScale;
                        xydata[i] = (x & 0xffff) + (y << 16);
                    }
                    width /= fPrev2EndScale;
                }

                // Width is held to at least 1 here and to at most 60 after the try block.
                if (width < 1) {
                    width = 1;
                }

            } catch (Exception e) {
                System.err.println(e.getMessage());
                break;
            }

            if (width > 60) {
                width = 60;
            }

            inkStore.AddStroke(xydata, writingtool, width, color, transparency, type);
        }
        return i_strk == strokeCount;
    }
}
