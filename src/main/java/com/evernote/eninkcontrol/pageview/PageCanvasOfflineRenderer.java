/*
 * Draws a whole page into a new bitmap. onSizesChanged must run first, since it sets the bitmap
 * size, the fit scale, the page-to-bitmap matrix and the pen scale factor that getBitmapForPage
 * uses. getBitmapForPage paints a white background, walks the layers from last to first and fills,
 * then outlines, each stroke path, optionally cutting the bitmap's height down to the drawn
 * content. For one control class the drawing is skipped and a stored snapshot file for the page is
 * decoded instead.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PageObject;

import java.util.List;

public class PageCanvasOfflineRenderer extends PageOfflineRenderer {

    public int _thumbW;
    public int _thumbH;
    /**
     * Page-to-bitmap factor, the smaller of the two ratios so the whole page fits: page 600x800 in
     * a 300x300 view gives min(0.5, 0.375) = 0.375.
     */
    public float _scale;
    public Matrix _toBitmapMatrix = new Matrix();
    public Paint _strokePaint = new Paint();
    public Paint _fillPaint = new Paint();
    public float _penToolScaleFactor = 1f;
    public IENInkControl _inkControl;

    public PageCanvasOfflineRenderer(IENInkControl inkControl) {
        super();
        _inkControl = inkControl;
        // Both paints start red; each stroke sets its own color and the outline width before
        // drawing.
        _strokePaint.setStyle(Paint.Style.STROKE);
        _strokePaint.setAntiAlias(true);
        _strokePaint.setDither(true);
        _strokePaint.setStrokeWidth(2.0f);
        _strokePaint.setColor(0xFFFF0000);
        _strokePaint.setStrokeCap(Paint.Cap.ROUND);
        _strokePaint.setStrokeJoin(Paint.Join.ROUND);
        _fillPaint.setStyle(Paint.Style.FILL);
        _fillPaint.setAntiAlias(true);
        _fillPaint.setDither(true);
        _fillPaint.setStrokeWidth(1.0f);
        _fillPaint.setColor(0xFFFF0000);
        _fillPaint.setStrokeCap(Paint.Cap.ROUND);
        _fillPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public Bitmap getBitmapForPage(long pageId, PageObject page, boolean rectToBound) {
        // For this control class the bitmap comes from the page's stored snapshot file;
        // BitmapFactory.decodeFile returns null if the file cannot be decoded.
        if(_inkControl instanceof ENInkHuaWeiControl) {
            return BitmapFactory.decodeFile(_inkControl.getStoreController().getPageSnapshotFile(pageId, "penkit_snapshot_file_" + page.getPageName()).getPath());
        }
        try {
            int h = _thumbH;
            // The height shrinks to the content: the bounding rect is scaled to bitmap pixels,
            // grown vertically by max(20, 10% of its height), clipped to the bitmap, and its
            // bottom is used but never less than a sixth of the width; content at y 50..200 in a
            // 600-wide bitmap grows to 30..220, so h is 220.
            if (rectToBound) {
                RectF brect = page.getBoundingRect();
                PUSizeF pageSize = new PUSizeF(page.getPageSize());   //page size
                float pageScale = Math.min(_thumbW / pageSize.x, _thumbH / pageSize.y);

                brect.top *= _scale;
                brect.left *= _scale;
                brect.right *= _scale;
                brect.bottom *= _scale;

                final int inset = (int) (Math.max(20.0, brect.height() * 0.1));
                brect.inset(0.0f, -inset);

                brect.intersect(0f, 0f, _thumbW, _thumbH);
                h = (int) Math.max(brect.bottom, _thumbW / 6);
            }

            Bitmap bitmap = Bitmap.createBitmap(_thumbW, h, Bitmap.Config.RGB_565);
            if (bitmap == null) {
                Logger.v(String.format("=========== renderPageSurface: bitmap==null"));
                return null;
            }

            Canvas c = new Canvas(bitmap);
            // Everything after this is drawn in page coordinates.
            c.concat(_toBitmapMatrix);
            c.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
            List<PageLayerObject> layers = page.getPageLayersRef();
            final int layersCount = layers.size();
            // Layers run from last to first, so earlier layers end up painted on top.
            for (int i = layersCount - 1; i >= 0; --i) {
                PageLayerObject layer = layers.get(i);
                List<? extends PageLayerItemObject> items = layer.getLayerItems();
                for (PageLayerItemObject item : items) {
                    // Null items are logged and skipped, not treated as an error.
                    if (item == null) {
                        Logger.v(String.format("=========== renderPageSurface: item==null"));
                        continue;
                    }
                    if (item.isStroke()) {
                        PageLayerStrokeObject stroke = (PageLayerStrokeObject) item;
                        Path path = stroke.getStrokePath();
                        if (path != null && !path.isEmpty()) {
                            int fillColor = stroke.getFillColor();
                            // A color of 0 turns off the fill or the outline; the fill is drawn
                            // first so the outline stays on top.
                            if (fillColor != 0) {
                                _fillPaint.setColor(fillColor);
                                c.drawPath(path, _fillPaint);
                            }
                            int strokeColor = stroke.getColor();
                            if (strokeColor != 0) {
                                _strokePaint.setColor(strokeColor);
                                // The stroke's fixed width is scaled by the controller's pen tool
                                // factor.
                                final float strokeWidth = stroke.getFixedWidth() * _penToolScaleFactor;
                                _strokePaint.setStrokeWidth(strokeWidth);
                                c.drawPath(path, _strokePaint);
                            }
                        }
                    }
                }
            }

            return bitmap;
        } catch (Throwable t) {
            _inkControl.onInkControlException(new ENInkException("PageCanvasOfflineRenderer:getBitmapForPage failed", true, t));
            return null;
        }
    }

    @Override
    public void onSizesChanged(PUSizeF pageSize, int viewWidth, int viewheight) {
        final float pageorigX = 0.0f;
        // With a bottom-left origin the page's y axis must be flipped into the bitmap's top-down
        // axis.
        final float pageorigY = PageLayout.isTopLeftOrigin() ? 0.0f : pageSize.height();
        _thumbW = viewWidth;
        _thumbH = viewheight;
        _scale = Math.min(_thumbW / pageSize.x, _thumbH / pageSize.y);
        if (PageLayout.isTopLeftOrigin()) {
            _toBitmapMatrix.setScale(_scale, _scale);
        } else {
            // Translating by the page height, then scaling y by the negative scale, maps page y =
            // H to 0 and y = 0 to H times the scale.
            _toBitmapMatrix.setTranslate(pageorigX, -pageorigY);
            _toBitmapMatrix.postScale(_scale, -_scale);
        }
        // The pen factor is read again on every size change.
        _penToolScaleFactor = _inkControl.getInkPageViewController().getPenToolScaleFactor();
    }
}
