/*
 * Crops a document to a rectangle drawn in a crop view and keeps what undo needs. The constructor
 * maps that rectangle from view to model coordinates and clamps it to the current document frame.
 * It then decides through mShouldApply whether the crop is worth making, and records for each
 * background bitmap its current and new crop rects. apply installs the new frame and bitmap crops,
 * and unapply the old ones, each then handing the document back to the view state. Only crops
 * marked to apply go on the backstack.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.utils.SerializablePair;
import com.evernote.skitchkit.views.active.CurrentlyBeingCroppedView;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SkitchCropOperation implements SkitchOperation {

    /**
     * Marked transient, so it is left out if the operation is serialized, while the document and
     * frames are not.
     */
    public transient SkitchViewState mViewState;

    private SkitchDomDocument mDocument;
    private SkitchDomRect mOldFrame;
    private Map<SkitchDomBitmap, SerializablePair<SkitchDomRect, SkitchDomRect>> mBitmapsToOldFrameNewFrame;
    private SkitchDomRect mNewFrame;
    /**
     * Decides both whether apply changes anything and whether the operation goes on the backstack.
     */
    private boolean mShouldApply;

    public SkitchCropOperation(CurrentlyBeingCroppedView cropView, SkitchViewState viewState) {
        Objects.requireNonNull(viewState, "view state or resources can not be null");

        mViewState = viewState;
        mDocument = viewState.getDocument(); // current document
        // Returning here leaves both frames and the bitmap map null and mShouldApply false. As a
        // result, apply makes no document change, unapply does nothing, and the operation stays
        // off the backstack.
        if (mDocument == null) {
            return;
        }
        mBitmapsToOldFrameNewFrame = new HashMap<>(); // background bitmaps mapped to their old and new crop rects

        mOldFrame = mDocument.getFrame();

        RectF old = cropView.getCropRect();
        Matrix matrix = mViewState.getViewToModelTransform();
        // Copied first because mapRect rewrites the rectangle it is given; copying leaves the one
        // from getCropRect as it was.
        RectF newRectF = new RectF(old);
        matrix.mapRect(newRectF);
        // cropping outside the bounds of the image?
        if (notInBounds(mOldFrame, newRectF)) {
            // Returning here leaves mNewFrame null and the bitmap map empty, so apply changes
            // nothing and the operation stays off the backstack.
            return;
        }

        // Example: with frame (0,0,200,100), the mapped crop (-10,20,150,130) becomes
        // (0,20,150,100), a 150 by 80 crop.
        adjustBounds(mOldFrame, newRectF);
        mNewFrame = new SkitchDomRect(newRectF);
        mViewState.setContentScaleFactorIfNeeded();
        // The area test uses the new frame, so a 9 x 11 crop (area 99) is never applied. A crop
        // that rounds to the current frame changes nothing and is also skipped.
        if ((mNewFrame.getHeight()*mNewFrame.getWidth() < 100) || mOldFrame.roundedEquals(newRectF)) {
            mShouldApply = false;
        } else {
            mShouldApply = true;
        }
        // Runs whatever mShouldApply is; when it is false, apply ignores the pairs computed here.
        populateCropRectTransforms(newRectF); // get bounds of crop for background
    }

    // makes sure the cropped region is within the bounds of the image
    public final void adjustBounds(SkitchDomRect mOldFrame, RectF newFrame) {
        RectF oldFrame = mOldFrame.getRectF();
        if (newFrame.right > oldFrame.right) {
            newFrame.right = oldFrame.right;
        }
        if (newFrame.left < oldFrame.left) {
            newFrame.left = oldFrame.left;
        }
        if (newFrame.bottom > oldFrame.bottom) {
            newFrame.bottom = oldFrame.bottom;
        }
        if (newFrame.top < oldFrame.top) {
            newFrame.top = oldFrame.top;
        }

        // collapse inverted rects to zero size
        if (newFrame.left > newFrame.right) {
            newFrame.left = newFrame.right;
        }
        if(newFrame.top > newFrame.bottom) {
            newFrame.top = newFrame.bottom;
        }
    }

    @Override
    public void apply() {

        if ((mViewState != null) && (mDocument != null) && (mNewFrame != null) && mShouldApply) {
            mDocument.setFrame(mNewFrame);
            mViewState.setDocument(mDocument);
            for (Map.Entry<SkitchDomBitmap,SerializablePair<SkitchDomRect, SkitchDomRect>> rectsBitmapEntry: mBitmapsToOldFrameNewFrame.entrySet()) {
                SkitchDomRect cropRect = rectsBitmapEntry.getValue().second;
                SkitchDomBitmap skitchDomBitmap = rectsBitmapEntry.getKey();
                skitchDomBitmap.setCropRect(cropRect);
            }
        }
        // Sits outside the check, so every apply restores the previously selected tool, even an
        // apply that leaves the document alone.
        mViewState.setCurrentToolToPreviouslySelectedTool();
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }

    @Override
    public void unapply() {
        if ((mViewState != null) && (mDocument != null) && (mOldFrame != null)) {
            mDocument.setFrame(mOldFrame);
            mViewState.setDocument(mDocument);
            for (Map.Entry<SkitchDomBitmap,SerializablePair<SkitchDomRect, SkitchDomRect>> rectsBitmapEntry: mBitmapsToOldFrameNewFrame.entrySet()) {
                SkitchDomRect cropRect = rectsBitmapEntry.getValue().first;
                SkitchDomBitmap skitchDomBitmap = rectsBitmapEntry.getKey();
                skitchDomBitmap.setCropRect(cropRect);
            }
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    /**
     * Compares against the frame's integer Rect using strict tests, so a crop that only touches an
     * edge still counts as inside. For example, with frame bottom 100, a crop from top 100 to 140
     * passes here, clamps to zero height, and its area of 0 then keeps it from being applied.
     */
    public final boolean notInBounds(SkitchDomRect domRect, RectF newFrame) {
        Rect oldFrame = domRect.getRect();
        return
                newFrame.top > oldFrame.bottom ||
                newFrame.left > oldFrame.right ||
                newFrame.right < oldFrame.left ||
                newFrame.bottom < oldFrame.top;
    }

    /**
     * Every child of the background layer is cast to SkitchDomBitmap and must be one. mDocument
     * must also be set, which the constructor ensures before calling this.
     */
    public final void populateCropRectTransforms (RectF cropRectInNewDomPoints) {
        if (mDocument.getBackgroundLayer() != null) {
            for(SkitchDomNode bitmapNode : mDocument.getBackgroundLayer().getChildren()) {
                SkitchDomBitmap skitchDomBitmap = (SkitchDomBitmap) bitmapNode;

                SkitchDomRect oldCropRect = skitchDomBitmap.getCropRect();
                SkitchDomRect newCropRect;
                // no crop was applied to image
                if ( oldCropRect == null ) {
                    RectF cutoutRect = new RectF(cropRectInNewDomPoints);
                    // Clamping to the bitmap's own frame can collapse the rect. For example,
                    // bitmap frame (0,0,100,100) and crop (150,0,200,50) give (100,0,100,50),
                    // which has zero width.
                    adjustBounds(skitchDomBitmap.getFrame(), cutoutRect);

                    newCropRect = new SkitchDomRect(cutoutRect);
                    // The first rect stays null here, so unapply passes null back to setCropRect
                    // for this bitmap.
                    SerializablePair<SkitchDomRect,SkitchDomRect> pair = new SerializablePair<SkitchDomRect,SkitchDomRect>(oldCropRect, newCropRect);
                    mBitmapsToOldFrameNewFrame.put(skitchDomBitmap, pair);
                }
                else { // image already has a crop
                    RectF oldRectF = oldCropRect.getRectF();

                    // Shrinks the existing crop to its overlap with the new document crop; for
                    // example, (10,10,90,90) with (50,0,200,60) gives (50,10,90,60).
                    if(oldRectF.left < cropRectInNewDomPoints.left) {
                        oldRectF.left = cropRectInNewDomPoints.left;
                    }
                    if(oldRectF.top < cropRectInNewDomPoints.top) {
                        oldRectF.top = cropRectInNewDomPoints.top;
                    }
                    if(oldRectF.bottom > cropRectInNewDomPoints.bottom) {
                        oldRectF.bottom = cropRectInNewDomPoints.bottom;
                    }
                    if(oldRectF.right > cropRectInNewDomPoints.right) {
                        oldRectF.right = cropRectInNewDomPoints.right;
                    }
                    newCropRect = new SkitchDomRect(oldRectF);
                    SerializablePair<SkitchDomRect,SkitchDomRect> pair = new SerializablePair<SkitchDomRect,SkitchDomRect>(oldCropRect, newCropRect);
                    mBitmapsToOldFrameNewFrame.put(skitchDomBitmap, pair);
                }
            }
        }
    }
}
