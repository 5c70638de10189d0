/*
 * Draws a document model onto an Android Canvas, with one execute overload per node type, reached
 * through the inherited traversal. Each overload maps model coordinates to view space through
 * mModelToViewTransform before drawing. The canvas, paint and matrix setters take the write side
 * of mLock, while renderDocument, renderDocumentWithFilter and execute(SkitchDomNode) hold the
 * read side for a whole traversal, so a swap waits until the current render ends. setCanvas has to
 * run with a real canvas before rendering, because it also builds the shadowers that shadowed
 * arrows use.
 */
package com.evernote.skitchkit.views.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.rendering.filters.RenderFilter;
import com.evernote.skitchkit.views.rendering.renderers.text.TextRenderer;
import com.evernote.skitchkit.views.rendering.renderers.text.TextRendererFactory;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.evernote.skitchkit.views.rendering.shadowing.Shadower;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowerFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SkitchDocumentRendererImpl extends SkitchDomTraverser implements SkitchDomVisitor, SkitchGraphicsDocumentRenderer {

    public SkitchMatrixAdjustingPaint mPaint = null;
    /**
     * Null means no background fill; the render entry points paint it only when this is set.
     */
    public Integer mBackgroundColor;
    public Canvas mCanvas = null;
    public SkitchDomAdjustedMatrix mModelToViewTransform = new SkitchDomAdjustedMatrix();
    public Shadower mVectorShadower;
    public Shadower mArrowShadower;
    /**
     * renderDocument clears this and renderDocumentWithFilter replaces it, so a filter given
     * through setFilter survives only into traversals started with execute(SkitchDomNode).
     */
    public RenderFilter mFilter;
    public ShadowInfo mShadowInfo;

    //set to true if you're also interested in rendering shadows
    public boolean mRenderingShadows;
    /**
     * A zero in either dimension means the size is unknown, and clipMaxRect then clips to the
     * mapped document frame alone.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    /**
     * Only matters in clipMaxRect when the mapped frame does not cover the whole screen; false
     * then leaves the canvas unclipped.
     */
    public boolean mRenderInsideFrame = true;
    public StampRenderer mStampRenderer;

    /**
     * Read side spans a full render; write side guards replacing the canvas, paint and
     * model-to-view matrix.
     */
    public ReentrantReadWriteLock mLock;
    /**
     * Scratch rect reused for every stamp so no RectF is allocated per node; renderStamp locks on
     * it while it holds one stamp's view frame.
     */
    public RectF mStampRect;
    public TextRendererFactory mTextRendererFactory;

    public SkitchDocumentRendererImpl() {
        super();
        mLock = new ReentrantReadWriteLock();
        mStampRect = new RectF();
        mTextRendererFactory = new TextRendererFactory();
    }

    /**
     * Throws on a null document. Example: a 1000x800 frame at scale 2 maps to 0,0,2000,1600; on a
     * 1080x1920 screen that rect does not contain the screen, so it clips to the frame when
     * mRenderInsideFrame is true and leaves the canvas alone otherwise. A mapped frame covering
     * the whole screen clips to the screen instead.
     */
    public final void clipMaxRect(SkitchDomDocument doc) {
        if (doc == null) {
            throw new IllegalArgumentException("Can't clip a max rect of a null doc");
        }

        SkitchDomRect frame = doc.getFrame();
        RectF rect = frame.getRectF();
        if (null != mModelToViewTransform) {
            RectF viewRectF = new RectF(rect);
            mModelToViewTransform.mapRect(viewRectF);
            if (mScreenWidth != 0 && mScreenHeight != 0 ) {
                RectF screenRectF = new RectF(0f, 0f, mScreenWidth, mScreenHeight);
                if (viewRectF.contains(screenRectF)) {
                    mCanvas.clipRect(screenRectF);
                } else {
                    if(mRenderInsideFrame) {
                        mCanvas.clipRect(viewRectF);
                    }
                }
            } else {
                mCanvas.clipRect(viewRectF);
            }
        }
    }

    /*
        Subclasses can override this if they want to control drawing
     */
    public void drawStampInFrame(SkitchDomStamp stamp, RectF frame, boolean generateThumbnail, boolean renderShadows) {
        mStampRenderer.render(mCanvas, mPaint, stamp, frame, generateThumbnail, renderShadows);
    }

    @Override
    public void execute(SkitchDomNode node) {
        // Holding the read lock for the traversal keeps setCanvas, setPaint and
        // setModelToViewMatrix from swapping state halfway through the tree.
        Lock rdLock = mLock.readLock();
        rdLock.lock();
        try {
            traverseNodes(node);
        } finally {
            rdLock.unlock();
        }
    }

    public int getBackgroundColor() {
        // Before setBackgroundColor no background is drawn, which is transparent (0).
        return mBackgroundColor == null ? 0 : mBackgroundColor;
    }

    @Override
    public Canvas getCanvas() {
        return mCanvas;
    }

    public RenderFilter getFilter() {
        return mFilter;
    }

    @Override
    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        return mModelToViewTransform;
    }

    @Override
    public SkitchMatrixAdjustingPaint getPaint() {
        return mPaint;
    }

    @Override
    public ShadowInfo getShadowInfo() {
        return mShadowInfo;
    }

    @Override
    public StampRenderer getStampRenderer() {
        return mStampRenderer;
    }

    @Override
    public boolean isRenderingShadows() {
        return mRenderingShadows;
    }

    // a vector without a stroke color is drawn as a filled arrow
    public boolean isVectorArrow(SkitchDomVector domVector) {
        return domVector.getStrokeColor() == null;
    }

    /**
     * Fills and strokes the outline with a 1-pixel stroke and butt caps, undoing the round caps
     * and line width that renderPath may have left on the shared paint.
     */
    public void renderArrowPath(Path path, int colorInt) {

        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setPathEffect(null);        // need to set this to null; otherwise you'll get a dashed arrow outline
        mPaint.setStrokeCap(Paint.Cap.BUTT);

        mPaint.setStrokeWidth(1f);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(colorInt);
        mCanvas.drawPath(path, mPaint);
    }

    /**
     * Skips bitmaps with no pixels loaded. The crop rect and the frame are both mapped into view
     * space, and save/restore keeps the crop clip from leaking to later nodes.
     */
    public void renderBitmap(SkitchDomBitmap domBitmap) {
        Bitmap bitmap = domBitmap.getBitmap();
        if (bitmap == null) { // don't even try to draw
            return;
        }

        Rect bounds = domBitmap.getFrame().getRect();

        RectF boundsF = new RectF(bounds);
        mCanvas.save();

        // Apply the crop rect if we have one
        if (domBitmap.getCropRect() != null) {
            RectF cropRectF = domBitmap.getCropRect().getRectF();
            mModelToViewTransform.mapRect(cropRectF);
            mCanvas.clipRect(cropRectF);
        }

        // apply the model to view transform
        mModelToViewTransform.mapRect(boundsF);

        // convert back to rect
        boundsF.round(bounds);

        try {
            // A null source rect draws the whole bitmap into the destination bounds.
            mCanvas.drawBitmap(bitmap, null, bounds, mPaint);
        }
        catch (NullPointerException e) {
            // Fall back to an explicit source rect covering the whole bitmap
            mCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, mPaint);
        }
        mCanvas.restore();
    }

    @Override
    public void renderDocument(SkitchDomDocument doc) {

        Lock rdLock = mLock.readLock();
        rdLock.lock();
        try {
            if (mBackgroundColor != null) {
                mCanvas.drawColor(mBackgroundColor);
            }
            // Cleared so a filter left by an earlier filtered render cannot hide nodes here.
            mFilter = null;
            traverseNodes(doc);
        } finally {
            rdLock.unlock();
        }
    }

    @Override
    public void renderDocumentWithFilter(SkitchDomDocument doc, RenderFilter filter) {

        Lock rdLock = mLock.readLock();
        rdLock.lock();
        try {
            // With a null document or matrix nothing is drawn, not even the background. Clipping
            // runs first, so the background fill stays inside the clip.
            if (doc != null && mModelToViewTransform != null) {
                clipMaxRect(doc);

                if (mBackgroundColor != null) {
                    mCanvas.drawColor(mBackgroundColor);
                }
                mFilter = filter;
                traverseNodes(doc);
            }
        } finally {
            rdLock.unlock();
        }
    }

    /**
     * Needs a non-null stroke color; execute(SkitchDomVector) sends vectors without one to
     * renderArrowPath instead. The line width goes through the paint's matrix-adjusting setter,
     * which relies on the matrix given to the paint in setModelToViewMatrix.
     */
    public void renderPath(Path path, SkitchDomVector domVector) {
        SkitchDomColor strokeColor = domVector.getStrokeColor();

        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(strokeColor.argb());
        mPaint.setMatrixAdjustedStrokeWidth(domVector.getLineWidth());
        mCanvas.drawPath(path, mPaint);
    }

    /**
     * Draws nothing when no stamp renderer is set. The frame is copied into mStampRect and mapped
     * there, so the stamp's own frame keeps its model coordinates.
     */
    public void renderStamp(SkitchDomStamp stamp, boolean generateThumbnail) {
        if (mFilter != null) {
            if (!mFilter.shouldRenderNode(stamp)) {
                return;
            }
        }

        if (mStampRenderer != null) {
            SkitchDomRect stampFrame = stamp.getFrame();
            // Mapping and drawing stay under one monitor so another thread cannot overwrite the
            // shared rect in between.
            synchronized (mStampRect) {
                mStampRect.set(stampFrame.getX(), stampFrame.getY(), stampFrame.getRight(), stampFrame.getBottom());
                mModelToViewTransform.mapRect(mStampRect);
                drawStampInFrame(stamp, mStampRect, false, generateThumbnail);
            }
        }
    }

    /**
     * The factory picks a renderer for this text node, and the current shadow settings are pushed
     * into it before each draw.
     */
    public void renderTextInternal(SkitchDomText text, float[] viewOrigin) {
        TextRenderer renderer = mTextRendererFactory.getRenderer(text);
        renderer.setShadows(getShadowInfo(), mRenderingShadows);
        renderer.renderText(text, viewOrigin, mPaint, mCanvas);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    @Override
    public void setCanvas(Canvas canvas) {
        // Waits for any render holding the read lock. The shadowers are rebuilt because each one
        // is created for a particular canvas.
        Lock rwLock = mLock.writeLock();
        rwLock.lock();
        mCanvas = canvas;
        setShadowers();
        rwLock.unlock();
    }

    public void setFilter(RenderFilter filter) {
        mFilter = filter;
    }

    @Override
    public void setModelToViewMatrix(SkitchDomAdjustedMatrix modelToViewTransform) {
        // The paint gets the same matrix so its matrix-adjusted widths and text sizes follow the
        // view scale. setPaint does not copy the matrix, so calling this after setPaint keeps the
        // two in step.
        Lock rwLock = mLock.writeLock();
        rwLock.lock();
        try {
            mModelToViewTransform = modelToViewTransform;
            if (mPaint != null) {
                mPaint.setMatrix(modelToViewTransform);
            }
        } finally {
            rwLock.unlock();
        }
    }

    @Override
    public void setPaint(SkitchMatrixAdjustingPaint paint) {
        Lock rwLock = mLock.writeLock();
        rwLock.lock();
        mPaint = paint;
        rwLock.unlock();
    }

    @Override
    public void setRenderInsideFrame(boolean render) {
        mRenderInsideFrame = render;
    }

    @Override
    public void setRenderingShadows(boolean renderingShadows) {
        this.mRenderingShadows = renderingShadows;
    }

    @Override
    public void setScreenDimensions(int width, int height) {
        mScreenHeight = height;
        mScreenWidth = width;
    }

    @Override
    public void setShadowInfo(ShadowInfo shadowInfo) {
        // The text renderer factory is updated at once; the stamp renderer only receives the new
        // value the next time setShadowers or setStampRenderer runs.
        mShadowInfo = shadowInfo;
        mTextRendererFactory.setShadowInfo(mShadowInfo);
    }

    /*
        Don't call this unless you also call SetCanvas
     */
    public final void setShadowers() {
        if (mCanvas != null) {
            ShadowerFactory shadowerFactory = ShadowerFactory.getInstance();
            mArrowShadower = shadowerFactory.createArrowShader(mCanvas);
            mVectorShadower = shadowerFactory.createVectorShader(mCanvas);

            if (mStampRenderer != null) {
                mStampRenderer.setShadowInfo(mShadowInfo);
                mStampRenderer.setStampShadower(mVectorShadower);
            }
        }
    }

    @Override
    public void setStampRenderer(StampRenderer stampRenderer) {
        // setCanvas and setStampRenderer each wire the shadower when the other has already run, so
        // either call order works.
        mStampRenderer = stampRenderer;
        if (mShadowInfo != null) {
            stampRenderer.setShadowInfo(mShadowInfo);
        }
        if (mVectorShadower != null) {
            mStampRenderer.setStampShadower(mVectorShadower);
        }
    }

    @Override
    public void traverseNodes(SkitchDomNode node) {
        //when going to the next dominode to render, make sure to clear any state that has been messed
        // up by the last renderering
        if (mPaint != null) {
            mPaint.setPathEffect(null);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.clearShadowLayer();
        }

        super.traverseNodes(node);
    }

    @Override
    public void execute(SkitchDomVector domVector) {
        // Filtered-out nodes return before their path is touched.
        if (mFilter != null) {
            if (!mFilter.shouldRenderNode(domVector)) {
                return;
            }
        }


        if (domVector.getAndroidPath() != null) {
            // work with path (for transform)
            Path path = domVector.getAndroidPath();

            // transform path to view coordinate space
            if (mModelToViewTransform != null) {
                path.transform(mModelToViewTransform);
            }

            // check if vector is arrow, and according to this render shape
            if (isVectorArrow(domVector)) {
                if (mRenderingShadows) {
                    mArrowShadower.renderShadow(mShadowInfo, mCanvas, mPaint, 0f, path);
                }
                renderArrowPath(path, domVector.getFillColor().argb());
            } else {
                renderPath(path, domVector);
            }
        }
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        if (mFilter != null) {
            if (!mFilter.shouldRenderNode(arrow)) {
                return;
            }
        }

        // setup
        SkitchDomColor fillColor = arrow.getFillColor();

        // work with path (for transform)
        Path path = arrow.getAndroidPath();

        // transform path to view coordinate space
        if (mModelToViewTransform != null)
            path.transform(mModelToViewTransform);

        // now render to canvas
        if (mRenderingShadows) {
            mArrowShadower.renderShadow(mShadowInfo, mCanvas, mPaint, 0f, path);
        }

        renderArrowPath(path, fillColor.argb());
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
        if (mFilter != null) {
            if (!mFilter.shouldRenderNode(bitmap)) {
                return;
            }
        }

        renderBitmap(bitmap);
    }

    @Override
    public void execute(SkitchDomText text) {
        if (mFilter != null) {
            if (!mFilter.shouldRenderNode(text)) {
                return;
            }
        }

        float[] viewOrigin = new float[] {text.getOrigin().getX(),
                                          text.getOrigin().getY()};
        mModelToViewTransform.mapPoints(viewOrigin);
        SkitchDomFont font = text.getFont();
        mPaint.setMatrixAdjustedTextSize(font.getSize());
        renderTextInternal(text, viewOrigin);
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        renderStamp(stamp,false);
    }
}
