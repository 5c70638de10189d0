/*
 * Keeps an offscreen RGB_565 bitmap sized to the view, gives out a Canvas that draws into it, and
 * draws it back onto a view canvas. setupRenderToTexture must run with a positive size before
 * getSurfaceCanvas or drawOffscreenTexture do anything, as both skip work while the bitmap is
 * null. _toSurface is the inverse of _toCanvas, so content drawn through one is drawn back through
 * the other at the same scale.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class PageBitmapSurface {

    public static final String TAG = "SurfaceTexture";

    public int _width = 0;
    public int _height = 0;
    public Bitmap _bitmap = null;
    public Matrix _toSurface = new Matrix();
    public Matrix _toCanvas = new Matrix();

    public void drawOffscreenTexture(Canvas canvas, Rect textureDstRect, PageLayout pageLayout, Paint paint) {
        if (_bitmap != null) {
            canvas.save();
            canvas.concat(_toCanvas);
            // The top is flipped against the view height: view 1000, top 100 and height 200 draw
            // the bitmap at y 700.
            canvas.drawBitmap(_bitmap, textureDstRect.left, pageLayout._viewHeight - textureDstRect.top - textureDstRect.height(), paint);
            canvas.restore();
        }
    }

    public void endRenderToTexture() {
    }

    public Canvas getSurfaceCanvas() {
        // A new Canvas is made on each call, with the surface matrix applied.
        Canvas c = _bitmap == null ? null : new Canvas(_bitmap);
        if (c != null) {
            c.setMatrix(_toSurface);
        }
        return c;
    }

    public synchronized void releaseSurfaceTexture() {
        if (_bitmap != null) {
            _bitmap.recycle();
            _bitmap = null;
        }
        _width = 0;
        _height = 0;
    }

    public synchronized void setupRenderToTexture(int width, int height) {

        // Non-positive sizes are ignored and the current bitmap is kept.
        if (width <= 0 || height <= 0) {
            return;
        }

        float scale = 1.0f;
        this._toCanvas.setScale(scale, scale);
        this._toCanvas.invert(_toSurface);

        // The bitmap is rebuilt only on a size change, so the same size keeps its contents.
        if (width != _width || height != _height) {

            if (_bitmap != null) {
                _bitmap.recycle();
                _bitmap = null;
            }

            // Adding 0.5 before the int cast rounds to the nearest pixel; with scale 1 the size
            // equals width and height.
            _bitmap = Bitmap.createBitmap((int)((width/scale) + 0.5f), (int)((height/scale) + 0.5f), Bitmap.Config.RGB_565);
            if (_bitmap != null) {
                _width = width;
                _height = height;
                // Size is recorded only once a bitmap exists, and the new bitmap is filled with
                // one flat color.
                _bitmap.eraseColor(Color.rgb(255, 255, 192));
            }
        }
    }

    public boolean startRenderToTexture() {
        boolean ok = _bitmap != null;
        return ok;
    }
}
