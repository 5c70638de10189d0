/*
 * Finds which document node lies under a touch by drawing candidate nodes, one at a time, onto a
 * small offscreen bitmap and looking for any non-transparent pixel inside the touch square.
 * getDomObjectTouched fits the document into that bitmap with a fresh model-to-view matrix, hands
 * the same matrix to the paint, then traverseAndCheckForTouches walks children from last to first.
 * It recurses into each child before testing the child itself, so the first hit found is returned.
 * Every test clears the bitmap, renders the node through the inherited visitor methods and reads
 * back the pixels. The bitmap, canvas, paint and matrix are shared instance state, so tests must
 * not run concurrently.
 */
package com.evernote.skitchkit.hitdetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnText;
import com.evernote.skitchkit.views.rendering.SkitchActiveViewRendererImpl;

import java.util.List;
import java.util.ListIterator;

/**
 * This class implements a hit detection system based on rendering to a canvas and
 * checking the colors of the pixels.
 */
public class SkitchDocumentRenderingHitDetector extends SkitchActiveViewRendererImpl implements SkitchHitDetector {

    ///////////////////////////////////////////////////////////////////////////
    // Constant definitions
    ///////////////////////////////////////////////////////////////////////////

    public static final int CANVAS_SIZE = 200;

    /*
     * This is how much wiggle room you have to touch something before we won't
     * register the touch.
     */
    public static final int TOUCH_REGION_LIMIT = 20;

    ///////////////////////////////////////////////////////////////////////////
    // Member data
    ///////////////////////////////////////////////////////////////////////////

    /*
     * The bitmap backs the canvas that objects are rendered onto for hit
     * detection.
     */
    public Bitmap mBitmap = BitmapUtil.loadBitmap(
            "SkitchDocumentRenderingHitDetector", CANVAS_SIZE, CANVAS_SIZE,
            BitmapUtil.getBitmapConfig());

    /*
     * This is the matrix for taking touch coords into document coords.
     */
    public transient Matrix mTouchToModelMatrix;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public SkitchDocumentRenderingHitDetector() {
        super();
        // Shadows stay off, so a shadow's pixels can never count as part of a node; the override
        // below keeps it off even if a caller asks for shadows.
        setRenderingShadows(false);
        // The canvas draws into mBitmap, so whatever the visitor renders lands in the pixels that
        // checkForColor reads back.
        Canvas canvas = new Canvas(mBitmap);
        setCanvas(canvas);
        // This paint receives the model-to-view matrix in getDomObjectTouched.
        setPaint(new SkitchMatrixAdjustingPaint());
    }

    ///////////////////////////////////////////////////////////////////////////
    // SkitchHitDetector methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Matrix getTouchToDocumentTransform() {
        // This is null until set; mapTouchOntoSmallCanvas then treats touch coordinates as
        // document coordinates.
        return mTouchToModelMatrix;
    }

    @Override
    public void setTouchToDocumentTransform(Matrix aMatrix) {
        mTouchToModelMatrix= aMatrix;
    }

    @Override
    public SkitchDomNode getDomObjectTouched(SkitchDomDocument aDom, float anX,
            float anY) {
        if (aDom == null) {
            return null;
        }

        // Reset the rendering matrix for the given document.
        mModelToViewTransform = new SkitchDomAdjustedMatrix(CANVAS_SIZE,
                CANVAS_SIZE, aDom);
        // Both the node geometry and the paint use the matrix that maps the whole document into
        // the CANVAS_SIZE square.
        getPaint().setMatrix(mModelToViewTransform);
        return traverseAndCheckForTouches(aDom, getTouchRegion(anX, anY));
    }

    /**
     * Builds a square of TOUCH_REGION_LIMIT on each side of the truncated touch point; for
     * example, a touch at (100.7, 50.2) becomes Rect(80, 30, 120, 70), which is 40 by 40 in touch
     * coordinates.
     */
    public Region getTouchRegion(float anX, float anY) {
        Rect touchRect = new Rect((int) anX - TOUCH_REGION_LIMIT, (int) anY
                - TOUCH_REGION_LIMIT, (int) anX + TOUCH_REGION_LIMIT, (int) anY
                + TOUCH_REGION_LIMIT);
        return new Region(touchRect);
    }

    @Override
    public boolean isObjectTouched(Traversable aTraversableNode, float anX,
            float anY) {
        // Unlike doesTouchIntersectRegion, this skips the isSelectable check, and it reuses
        // whatever mModelToViewTransform currently holds.
        return checkForColor(aTraversableNode, getTouchRegion(anX, anY)) != null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // SkitchActiveViewRenderer methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isRenderingShadows() {
        return false;
    }

    @Override
    public void setRenderingShadows(boolean shouldRenderShadows) {
        super.setRenderingShadows(false);
    }

    @Override
    public void execute(CurrentlyBeingDrawnText aDrawingText) {
        Matrix viewtoModel = new Matrix();
        mModelToViewTransform.invert(viewtoModel);
        float[] pt = { aDrawingText.getOrigin().getX(),
                aDrawingText.getOrigin().getY() };

        // Map the origin through the inverted model-to-view transform, then
        // back through the model-to-view transform.
        viewtoModel.mapPoints(pt);
        mModelToViewTransform.mapPoints(pt);

        // The text is drawn at the point that was mapped back into view coordinates.
        this.renderTextInternal(aDrawingText, pt);
    }

    @Override
    public void execute(SkitchDomStamp aStamp) {
            this.renderStamp(aStamp, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Hit testing helpers
    ///////////////////////////////////////////////////////////////////////////

    public final Traversable checkForColor(Traversable aTraversableNode,
            Region aTouchRegion) {
        // This stays null unless some pixel inside the touch bounds was painted.
        Traversable touchedObject = null;

        if (aTraversableNode == null) {
            return null;
        }

        Canvas clippedCanvas = getCanvas();
        // The save here is paired with the restore in the finally block, so the canvas state is
        // reset even when rendering throws.
        clippedCanvas.save();

        try {

            // The touch square is mapped before drawing, using the same model-to-view matrix the
            // node is rendered with.
            RectF bounds = mapTouchOntoSmallCanvas(aTouchRegion);

            // Clearing to transparent removes pixels left over from the previous node; without it,
            // an earlier node's drawing would register as a hit on this one.
            clippedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            aTraversableNode.acceptVisitor(this);

            // Clamp the touch bounds to the bitmap.
            if (bounds.top < 0.0f) {
                // Clamping keeps getPixels inside the bitmap; for example, bounds (-10, 5, 30, 45)
                // become (0, 5, 30, 45).
                bounds.top = 0.0f;
            }
            if (bounds.left < 0.0f) {
                bounds.left = 0.0f;
            }
            if (bounds.right > mBitmap.getWidth()) {
                bounds.right = mBitmap.getWidth();
            }
            if (bounds.bottom > mBitmap.getHeight()) {
                bounds.bottom = mBitmap.getWidth();
            }

            // If the touch maps wholly outside the bitmap, clamping leaves the bounds empty; for
            // example, left 250 with right clamped to 200 gives an empty rect and no hit.
            if (bounds.isEmpty()) {
                return null;
            }

            // Truncating to int can give zero for a thin strip, so the width is forced to at least
            // one pixel.
            int width = Math.max(1, (int) (bounds.right - bounds.left));
            int height = Math.max(1, (int) (bounds.bottom - bounds.top));
            int[] pixels = new int[width * height];
            // The stride equals the width, so the array holds exactly width by height pixels in
            // row order.
            mBitmap.getPixels(pixels, 0, width, (int) bounds.left, (int) bounds.top, width, height);

            for (int pixel : pixels) {
                // Any non-transparent pixel counts, however faint, so even anti-aliased edges
                // produce a hit.
                if (pixel != Color.TRANSPARENT) {
                    touchedObject = aTraversableNode;
                    break;
                }
            }
        } finally {
            clippedCanvas.restore();
        }

        return touchedObject;
    }

    /**
     * mapRect returns the axis-aligned bounding box of the mapped rectangle, so a rotating
     * transform enlarges the area that gets tested.
     */
    public RectF mapTouchOntoSmallCanvas(Region aTouchRegion) {
        // Get the screen rect.
        Rect touchRegionRect = aTouchRegion.getBounds();

        RectF fBounds = new RectF(touchRegionRect);

        // Transform it into document coords.
        if (mTouchToModelMatrix != null) {
            mTouchToModelMatrix.mapRect(fBounds);
        }

        // Then down to view coords.
        mModelToViewTransform.mapRect(fBounds);

        return fBounds;
    }

    @Override
    public SkitchDomNode traverseAndCheckForTouches(SkitchDomNode aDoc,
            Region aTouchRegion) {
        SkitchDomNode touchedObject = null;
        List<SkitchDomNode> thelist = aDoc.getChildren();
        // A node with no children yields no hit here.
        if (thelist == null) {
            return touchedObject;
        }

        // The iterator starts past the last element, so later children are tested before earlier
        // ones.
        ListIterator<SkitchDomNode> iterator = thelist
                .listIterator(thelist.size());

        while (iterator.hasPrevious()) {
            SkitchDomNode skitchObject = iterator.previous();

            // Descendants are tested before the node itself, so the deepest and last-listed match
            // wins.
            touchedObject = traverseAndCheckForTouches(skitchObject,
                    aTouchRegion);
            if (touchedObject != null) {
                break;
            } else {
                // The node must be a SkitchDomNodeImpl, because checkForColor returns the node it
                // was given and this cast would otherwise throw.
                touchedObject = (SkitchDomNodeImpl) doesTouchIntersectRegion(
                        skitchObject, aTouchRegion);
                if (touchedObject != null) {
                    break;
                }
            }
        }
        return touchedObject;
    }

    public final Traversable doesTouchIntersectRegion(SkitchDomNode skitchObject,
            Region aTouchRegion) {
        Traversable result = null;
        // Nodes that aren't selectable are never touched.
        if (skitchObject.isSelectable()) {
            result = checkForColor(skitchObject, aTouchRegion);
        }
        return result;
    }
}
