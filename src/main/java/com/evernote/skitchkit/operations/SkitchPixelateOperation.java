/*
 * Builds a pixelated copy of the part of the document's first background bitmap that the drawing
 * view's rectangle covers, and adds it to the background layer. The constructor does all the work.
 * It maps the view rectangle into document space, clips it to the bitmap, maps it into bitmap
 * pixel space, then shrinks the copied pixels and stretches them back without filtering. Only a
 * fully successful constructor sets the back-stack flag, and apply adds the node only then.
 * unapply removes that node from the document.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomPixelateBitmap;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.PixelateDrawingView;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * Create a pixelate operation to be added to the UI and applied to the document
 */
public class SkitchPixelateOperation implements SkitchOperation {
    private SkitchDomDocument mDoc;
    private SkitchDomPixelateBitmap mNewBitmap;
    /**
     * Both rects are filled in the constructor. The document-space rect is clipped in place, and
     * may be replaced by adjustBounds, before it is mapped into the bitmap-space rect.
     */
    public transient RectF mBoundingRectInDomSpace;
    public transient RectF mBoundingRectInBitmapSpace;
    /**
     * Set only on the last step of a successful constructor. Any early return leaves it false, so
     * the operation is not put on the back stack and apply adds nothing.
     */
    private boolean mShouldPutOnBackstack;

    public SkitchPixelateOperation(PixelateDrawingView view, SkitchActiveDrawingView activeView) {
        SkitchViewState vstate = activeView.getState();
        mDoc = vstate.getDocument();

        mBoundingRectInDomSpace = new RectF();
        mBoundingRectInBitmapSpace = new RectF();

        Rect vbr = view.getBoundingRect();
        RectF viewBoundingRectInDomSpace = new RectF(vbr);
        // The view rectangle is in integer view coordinates and must be mapped into document
        // coordinates before it can be compared with node frames.
        vstate.getViewToModelTransform().mapRect(mBoundingRectInDomSpace, viewBoundingRectInDomSpace);

        SkitchDomBitmap topBitmapNode = getTopBitmap();
        if (topBitmapNode == null) {
            return;
        }

        Bitmap bitmap = topBitmapNode.getBitmap();
        if (bitmap == null) {
            return;
        }

        // make sure a back ground was trouched and adjust the bounds to be entirely inside background
        if (notInBounds(topBitmapNode)) {
            return;
        }
        // notInBounds tests against the frame, but adjustBounds clips to the crop rect when there
        // is one. A rect that only touches an edge passes the first test but fails
        // RectF.intersects, which collapses it to zero size.
        adjustBounds(topBitmapNode);

        Matrix domToBitmapSpaceMatrix = topBitmapNode.getFrameToBitmapMatrix();
        domToBitmapSpaceMatrix.mapRect(mBoundingRectInBitmapSpace, mBoundingRectInDomSpace);

        // Step 1: get the subset of the background image as a rectangle
        int w = (int) (mBoundingRectInBitmapSpace.right - mBoundingRectInBitmapSpace.left);
        int h = (int) (mBoundingRectInBitmapSpace.bottom - mBoundingRectInBitmapSpace.top);

        // The casts truncate, so a mapped width of 10.7 gives w = 10. A rect collapsed by
        // adjustBounds gives w = 0 and ends construction here.
        if (w == 0 || h == 0) {
            return;
        }

        int[] pixels = new int[w * h];
        // Copies the w by h block at the truncated left and top. Using w as the stride packs the
        // rows with no gaps.
        bitmap.getPixels(pixels, 0, w, (int) mBoundingRectInBitmapSpace.left, (int) mBoundingRectInBitmapSpace.top, w, h);

        Bitmap subset = BitmapUtil.loadBitmap("SkitchPixelateOperation", w, h, Bitmap.Config.RGB_565);
        subset.setPixels(pixels, 0, w, 0, 0, w, h);

        int numbRows = 6;
        int numbCols = 6;

        // The divisor is 16 when both sides are at least 64 pixels, and 6 otherwise.
        if (h >= 64 && w >= 64) {
            numbRows = 16;
            numbCols = 16;
        }

        // figure out the resolution of this pixelated region
        numbRows = roundNoZero(h / numbRows);
        // The arguments are integer quotients, so roundNoZero only turns 0 into 1. For h = 128 and
        // w = 200: numbRows = 8 and numbCols = 12. Then cellHeight = 128 / 8 = 16 and cellWidth =
        // 200 / 12 = 16, so the pixels shrink to 16 by 16 samples. For h = 5, numbRows becomes 1
        // and cellHeight stays 5, so that side is not reduced.
        numbCols = roundNoZero(w / numbCols);

        // make the subset into either numRows or numCols pixels tall/wide
        int cellHeight = roundNoZero(h / numbRows);
        int cellWidth = roundNoZero(w / numbCols);
        // Passing false as the filter flag samples the nearest pixel on both the shrink and the
        // stretch, which keeps hard block edges.
        Bitmap shrunkenSubset = Bitmap.createScaledBitmap(subset, cellWidth, cellHeight, false);

        // now stretch this subset so it's w x h
        Bitmap biggerSubset = Bitmap.createScaledBitmap(shrunkenSubset, w, h, false);

        // biggerSubset is now pixelated.
        // make an operation to push this as a new bitmap node on the domDoc (background layer)
        SkitchDomRect rect = new SkitchDomRect(mBoundingRectInDomSpace);
        // The frame is the clipped document rect, so the pixelated image sits exactly over the
        // area it was copied from.
        mNewBitmap = new SkitchDomPixelateBitmap();
        mNewBitmap.setFrame(rect);
        mNewBitmap.setBitmap(biggerSubset);
        mShouldPutOnBackstack = true;

        // biggerSubset is not recycled because the new node keeps it as its bitmap.
        shrunkenSubset.recycle();
        subset.recycle();

    }

    /**
     * Clips the document rect to the bitmap's crop rect, or to its frame when there is no crop
     * rect. When they do not overlap, the rect is replaced by an empty one, so the constructor
     * stops at the zero-size check.
     */
    public final void adjustBounds(SkitchDomBitmap domBitmap) {
        Rect rect = null;
        SkitchDomRect skitchRect = domBitmap.getCropRect();
        if (skitchRect != null) {
            rect = skitchRect.getRect();
        } else {
            rect = domBitmap.getFrame().getRect();
        }

        if (!RectF.intersects(mBoundingRectInDomSpace, new RectF(rect))) {
            mBoundingRectInDomSpace = new RectF(0, 0, 0, 0);
            return;
        }

        // just clipping the ends.
        if (mBoundingRectInDomSpace.right > rect.right) {
            mBoundingRectInDomSpace.right = rect.right;
        }
        if (mBoundingRectInDomSpace.left < rect.left) {
            mBoundingRectInDomSpace.left = rect.left;
        }
        if (mBoundingRectInDomSpace.bottom > rect.bottom) {
            mBoundingRectInDomSpace.bottom = rect.bottom;
        }
        if (mBoundingRectInDomSpace.top < rect.top) {
            mBoundingRectInDomSpace.top = rect.top;
        }

    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldPutOnBackstack;
    }

    @Override
    public void apply() {
        if (mDoc == null) {
            return;
        }
        SkitchDomNodeImpl bkgrdLayer = mDoc.getBackgroundLayer();
        if (bkgrdLayer == null) {
            return;
        }

        // and then add the new bitmap at the end
        if (mShouldPutOnBackstack) {
            // The node is appended, so child 0, which getTopBitmap reads, stays the source for
            // later pixelations.
            bkgrdLayer.getChildren().add(mNewBitmap);
        }
    }

    @Override
    public void unapply() {
        if (mDoc == null) {
            return;
        }

        mDoc.remove(mNewBitmap);
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return "pixelate_tool";
    }

    /**
     * Returns child 0 of the background layer, cast to SkitchDomBitmap. Returns null when there is
     * no document or the layer has no children.
     */
    public final SkitchDomBitmap getTopBitmap() {
        if (mDoc == null) {
            return null;
        }
        SkitchDomNodeImpl bgLayer = mDoc.getBackgroundLayer();
        if (bgLayer.getChildren() == null || bgLayer.getChildren().size() == 0) {
            return null;
        }
        return (SkitchDomBitmap) bgLayer.getChildren().get(0);
    }

    /**
     * @return returns true if our rect does not intersect the bitmap node
     */
    public final boolean notInBounds(SkitchDomBitmap bitmapDomNode) {
        // The comparisons are strict, so a rect that only touches the frame edge still counts as
        // in bounds.
        Rect rect = bitmapDomNode.getFrame().getRect();
        return mBoundingRectInDomSpace.top > rect.bottom
                || mBoundingRectInDomSpace.left > rect.right
                || mBoundingRectInDomSpace.right < rect.left
                || mBoundingRectInDomSpace.bottom < rect.top;
    }

    /**
     * Rounds, returning 1 instead of 0
     */
    public final int roundNoZero(float flt) {
        // Keeps the divisors and scaled bitmap sizes at 1 or more, since createScaledBitmap needs
        // positive sizes.
        int i = Math.round(flt);
        if (i == 0) {
            return 1;
        }
        return i;
    }
}
