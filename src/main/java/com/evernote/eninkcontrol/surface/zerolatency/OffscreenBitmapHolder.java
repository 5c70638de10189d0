/*
 * Keeps a full-size ARGB_8888 bitmap and a canvas drawing into it, so strokes can be drawn
 * offscreen and later copied region by region onto another canvas. initialize must run before
 * clearRect or commitToCanvas, which use the buffer that starts null.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class OffscreenBitmapHolder {

    public Bitmap                   mBufferBitmap = null;
    public Canvas                   mBufferCanvas = null;

    public Paint                    mImageBlitPaint;

    public Paint                    mClearPaint;

    public static final int         BGR_COLOR = Color.TRANSPARENT;

    public OffscreenBitmapHolder() {
        mImageBlitPaint = new Paint();
        // SRC makes the blit replace target pixels, so transparent areas of the buffer erase the
        // target instead of blending over it.
        mImageBlitPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mClearPaint.setColor(BGR_COLOR);
    }

    public void initialize(int width, int height) {
        mBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBufferCanvas = new Canvas(mBufferBitmap);
        mBufferCanvas.drawColor(BGR_COLOR, PorterDuff.Mode.SRC);
    }


    public void clearRect(Rect rect) {
        if (rect == null || rect.isEmpty()) {
            mBufferCanvas.drawColor(BGR_COLOR, PorterDuff.Mode.SRC);
        } else {
            mBufferCanvas.drawRect(rect, mClearPaint);
        }
    }

    public void commitToCanvas(Canvas to, Rect rectToCommit){
        if (rectToCommit == null) {
            //commits the whole clip area of the canvas
            rectToCommit = to.getClipBounds();
        }
        // The same rect is source and destination, so buffer and target share one coordinate
        // space.
        to.drawBitmap(mBufferBitmap, rectToCommit, rectToCommit, mImageBlitPaint);
    }

}
