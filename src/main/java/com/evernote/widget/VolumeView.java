/*
 * Draws a scrolling volume trace of vertical bars, with bitmap marks and an end line fixed at the
 * right edge. addLine appends a bar STEP_X pixels right of the previous one and keeps at most
 * PATH_SIZE bars. addMark records the current x position. onDraw shifts the canvas left once the
 * content passes the view width, so the newest bar stays at the right. reset clears bars, marks
 * and position, and init calls it during construction.
 */
package com.evernote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class VolumeView extends View {


    public final static int STROKE_WIDTH = 6;

    /**
     * When bar 201 arrives, the oldest bar is dropped, but totalX keeps growing, so every bar
     * keeps its absolute x position.
     */
    public final static int PATH_SIZE = 200;

    public final static int STEP_X = 12;

    public final static int PADDING = 10;
    public int totalX = 0;
    public Paint paint;
    public List<Path> paths = new ArrayList<Path>();

    public List<Integer> marks = new ArrayList<Integer>();

    public Bitmap markSelectBitmap;

    public Bitmap endLineBitMap;

    public VolumeView(Context context) {
        super(context);
        init();
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addLine(float volume) {
        // Only the upper end of the volume is clamped, to 1.
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        int height = getMeasuredHeight();
        Path path = new Path();
        totalX += STEP_X;
        // The bar is centred vertically, from PADDING + (1 - v) * h / 2 down to (1 + v) * h / 2 -
        // PADDING. With h = 100 and v = 0.5 it spans 35 to 65. Before layout the measured height
        // is 0.
        path.moveTo(totalX, PADDING + ((1 - volume) * height / 2f));
        path.lineTo(totalX, ((1 + volume) * height / 2f) - PADDING);
        if (paths.size() >= PATH_SIZE) {
            paths.remove(0);
        }
        paths.add(path);
        invalidate();
    }

    public void addMark() {
        // A mark takes the x of the latest bar. Marks are not trimmed when old bars are dropped.
        marks.add(totalX);
        invalidate();
    }

    public final void init() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor("#6ADFA8"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paths = new ArrayList<Path>();
        markSelectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.recording_mark_select);
        endLineBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.recording_mark_end_line);
        reset();

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        if (totalX > getMeasuredWidth()) {
            // With width 300 and totalX 360, the canvas moves 60 pixels left, so the newest bar at
            // x = 360 lands at 300.
            canvas.translate(getMeasuredWidth() - totalX, 0);
        }

        Path trace = new Path();
        for (int i = 0; i < paths.size(); i++) {
            trace.addPath(paths.get(i));
        }
        canvas.drawPath(trace, paint);
        //draw mark
        for (int i = 0; i < marks.size(); i++) {
            // Each mark bitmap has its right edge at the mark's x and its bottom at the view's
            // bottom. It is drawn inside the shifted canvas, so it scrolls with the bars.
            canvas.drawBitmap(markSelectBitmap, marks.get(i) - markSelectBitmap.getWidth(), getMeasuredHeight() - markSelectBitmap.getHeight(), paint);
        }
        canvas.restore();
        canvas.save();
        //draw end line
        Matrix matrix = new Matrix();
        // The end line is stretched to the view height on every frame. It is drawn after restore,
        // at width minus PADDING, so it does not scroll.
        matrix.setScale(1, (float) getMeasuredHeight() / (float) endLineBitMap.getHeight());
        Bitmap scaledLine = Bitmap.createBitmap(endLineBitMap, 0, 0, endLineBitMap.getWidth(), endLineBitMap.getHeight(), matrix, true);
        canvas.drawBitmap(scaledLine, getMeasuredWidth() - PADDING, 0, paint);
        canvas.restore();
    }

    public void pause() {
        endLineBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.recording_mark_end_line);
        invalidate();
    }

    public void removeMark() {
        if (marks != null && marks.size() > 0) {
            // Removes the most recent mark. With no marks this does nothing, but the view is still
            // redrawn.
            marks.remove(marks.size() - 1);
        }
        invalidate();
    }

    public void reset() {
        // reset does not call invalidate, so the caller must trigger a redraw to clear what is
        // shown.
        paths.clear();
        totalX = 0;
        marks.clear();
    }

    public void resume() {
        endLineBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.recording_mark_end_line);
        invalidate();
    }
}
