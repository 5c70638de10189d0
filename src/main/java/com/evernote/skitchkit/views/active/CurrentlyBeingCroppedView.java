/*
 * Runs the interactive crop box drawn over the document image while a crop is in progress. The
 * crop box is mBoundingRect, held in view coordinates. onBoundingRectChanged derives an inner and
 * an outer rectangle from it by insetting by the touch radius. A touch inside the inner rectangle
 * drags the whole box, and a touch in the band between the two resizes the nearest sides.
 * onNewPoint picks the action once per gesture, and handleTouch applies it and rebuilds the hit
 * rectangles. Drags and resizes are limited against the image rect mapped through the view state,
 * so a view state and image rect must exist before touches arrive.
 */
package com.evernote.skitchkit.views.active;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.BoundedRectangle;
import com.evernote.skitchkit.graphics.BoundedRectangle.Sides;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.utils.MutexTwoDimentionalRectSideLock;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class CurrentlyBeingCroppedView extends
        RectangleBoundDrawingView {

    /**
     * Half the width of the resize band around each crop edge. Only the rectangle constructor uses
     * it; setHandleDimentions replaces it with a resource value.
     */
    public static final float DEFAULT_TOUCH_RADIUS = 100;

    /**
     * Sign of a touch offset from the crop center that means the left or top side. getSide
     * compares only against MAX_SIDE, so a zero offset also selects the min side.
     */
    public static final int MIN_SIDE = -1;

    public static final int MAX_SIDE = 1;

    /**
     * Smallest crop width and height. canResizeSide also uses this value to decide whether a
     * dimension can be resized at all.
     */
    public static final float DEFAULT_MIN_CROP_PIXELS = 100;

    /**
     * Drag moves the whole crop box, Scale moves individual sides, and None leaves the box
     * unchanged.
     */
    public static enum Action {
        Drag,
        Scale,
        None
    }

    /**
     * Both are the crop box inset by plus or minus mTouchRadius and are rebuilt by
     * onBoundingRectChanged. For example, a box of 0,0,400,300 with radius 100 gives inner
     * 100,100,300,200 and outer -100,-100,500,400.
     */
    public RectF mInnerRect;
    public RectF mOuterRect;

    private float mHandleShadowOffset;
    private float mHandleLineWidth;
    private float mHandleLineLength;
    private float mTouchRadius;
    private float mHangleCornerGradientWidth;
    private SkitchViewState mViewState;
    /**
     * Limits which side of each dimension a resize gesture may move. resetTouchLocks clears it at
     * the start of every new gesture.
     */
    public MutexTwoDimentionalRectSideLock mMutexTwoDimentionalRectSideLock;
    /**
     * Down position of the gesture being handled. It starts at (-1,-1) so that the first
     * onNewPoint is seen as a new gesture.
     */
    private PointF mCurrentStartEvent;
    /**
     * Chosen once, when a new gesture start is detected, and reused for every later point of that
     * gesture.
     */
    private Action mCurrentAction = Action.None;
    /**
     * The crop box in view coordinates. getCropRect returns this object itself, not a copy.
     */
    private BoundedRectangle mBoundingRect;
    /**
     * Image frame in model coordinates; getImageRect maps a copy of it into view coordinates.
     */
    private RectF mImageRect;

    /**
     * This constructor sets no view state or image rect. setViewState, or setImageRect plus a view
     * state, must be called before any touch or scale handling. The hit rectangles stay empty
     * until onBoundingRectChanged runs.
     */
    public CurrentlyBeingCroppedView(RectF initialRect) {
        mBoundingRect = new BoundedRectangle(initialRect, DEFAULT_MIN_CROP_PIXELS);
        setMinCropPixels(DEFAULT_MIN_CROP_PIXELS);
        setTouchRadius(DEFAULT_TOUCH_RADIUS);
        init();
    }

    /**
     * init must run before setImageRectFromViewState, because that method ends with
     * onBoundingRectChanged, which writes into the rectangles init allocates. The default zoom is
     * set first so that the initial crop box covers the whole image at that zoom.
     */
    public CurrentlyBeingCroppedView(SkitchViewState viewState, Resources res) {
        mViewState = viewState;
        init();
        mViewState = viewState;
        viewState.setDefaultZoomLevel();
        setImageRectFromViewState(res);
    }

    @Override
    public void finish() {
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }

    /**
     * Returns false when the unmapped image is no larger than the minimum crop size in that
     * dimension, and resizeRect then skips that dimension. Horizontal checks width; every other
     * value checks height.
     */
    public final boolean canResizeSide(Sides side) {
        if (side == Sides.Horizontal) {
            return mImageRect.width() > getMinCropPixels();
        } else {
            return mImageRect.height() > getMinCropPixels();
        }
    }

    /**
     * The deltas are negated before clamping, so the box moves against the sign of the totals
     * passed in. Both deltas are limited against the current view-space image rect before the
     * single offset is applied.
     */
    public final void dragCropView(float x, float y) {
        RectF imageRect = getImageRect();
        float dx = mBoundingRect.clampDeltaValue(imageRect, Sides.Horizontal, x * -1);
        float dy = mBoundingRect.clampDeltaValue(imageRect, Sides.Vertical, y * -1);

        mBoundingRect.offset(dx, dy);
    }

    /**
     * A zero-size rectangle at the touch point is used as the hit test. For example, with outer
     * -100..500 and inner 100..300 on both axes, a touch at (50,150) lies in the outer rectangle
     * but not the inner one, so the result is Scale.
     */
    public final Action getActionForGesture(float x, float y) {
        RectF touchRect = new RectF(x,y,x,y);
        if(mOuterRect.contains(touchRect)) {
            if(mInnerRect.contains(touchRect)) {
                return Action.Drag;
            } else {
                return Action.Scale;
            }
        }
        return Action.None;
    }

    public RectF getCropRect() {
        return mBoundingRect;
    }

    public float getHandleLineLength() {
        return mHandleLineLength;
    }

    public float getHandleLineWidth() {
        return mHandleLineWidth;
    }

    public float getHandleShadowOffset() {
        return mHandleShadowOffset;
    }

    public float getHangleCornerGradientWidth() {
        return mHangleCornerGradientWidth;
    }

    /**
     * Returns a copy of the image rect mapped into view coordinates.
     */
    public final RectF getImageRect() {
        // The copy keeps mapRect from overwriting the stored model-space frame.
        RectF imageRect = new RectF(mImageRect);
        mViewState.getModelToViewTransform().mapRect(imageRect);
        return imageRect;
    }

    public float getMinCropPixels() {
        return mBoundingRect.getMinCropPixels();
    }

    /**
     * A positive offset selects the max side (right or bottom); a negative or zero offset selects
     * the min side. For example, 30 gives the max side and -30 gives the min side.
     */
    public final BoundedRectangle.Side getSide(float touchDistanceFromEdge, Sides side) {
        if((int)Math.signum(touchDistanceFromEdge) == MAX_SIDE) {
            return side.getMaxSide();
        }
        return side.getMinSide();
    }

    /**
     * The result is signed, so resizeRect can tell which side of the center the touch is on.
     */
    public final PointF getTouchDistanceFromRectCenter(RectF boundingRect, float touchX, float touchY) {
        PointF distance = new PointF();
        distance.x = touchX - (boundingRect.centerX());
        distance.y = touchY - (boundingRect.centerY());
        return distance;
    }

    public float getTouchRadius() {
        return mTouchRadius;
    }

    /**
     * Drag uses only the gesture totals, while Scale also needs the touch position to pick sides.
     * The hit rectangles are rebuilt for every action, None included.
     */
    public final void handleTouch(Action action, float touchX, float touchY, float dx, float dy) {
        if(action == Action.Drag) {
            dragCropView(dx, dy);
        } else if(action == Action.Scale) {
            resizeRect(touchX, touchY, dx, dy);
        }

        this.onBoundingRectChanged();
    }

    public final void init() {
        mInnerRect = new RectF();
        mOuterRect = new RectF();
        mCurrentStartEvent = new PointF(-1,-1);
        mMutexTwoDimentionalRectSideLock = new MutexTwoDimentionalRectSideLock();
    }

    /**
     * Both bounds are exclusive. With an inner half-width of 100 and an outer half-width of 300,
     * |150| is inside the band, while 100 and 300 are not.
     */
    public final boolean isTouchInTouchTarget(float touchDistanceFromEdge, float innerDistance, float outerDistance) {
        touchDistanceFromEdge = Math.abs(touchDistanceFromEdge);
        return (touchDistanceFromEdge > innerDistance && touchDistanceFromEdge < outerDistance);
    }

    /**
     * Callers pass a raw touch coordinate, which is compared strictly against the rectangle's min
     * and max sides along that dimension.
     */
    public final boolean isTouchInsideRect(float touchDistanceFromEdge, RectF rect, Sides side) {
        return touchDistanceFromEdge > side.getMinSide().getSide(rect)
                && touchDistanceFromEdge < side.getMaxSide().getSide(rect);
    }

    /**
     * Must follow every change to mBoundingRect; otherwise hit testing in getActionForGesture and
     * resizeRect uses stale bands. Insetting by a negative radius makes the outer rectangle
     * larger.
     */
    public final void onBoundingRectChanged() {
        mInnerRect.set(mBoundingRect);
        mOuterRect.set(mBoundingRect);
        mInnerRect.inset(mTouchRadius, mTouchRadius);
        mOuterRect.inset(mTouchRadius * -1, mTouchRadius * -1);
    }

    /**
     * None of these three events ends the crop, so the view stays active across scale end, touch
     * up and a new scale.
     */
    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {

    }

    /**
     * A new gesture is detected when the start event differs from the one stored last time. The
     * action is then chosen from the current position, not the down position, and the side locks
     * are cleared. The start is stored only after handling.
     */
    @Override
    public void onNewPoint(MotionEvent startTouchEvent, MotionEvent curTouchEvent, float totalDiffX, float totalDiffY, Traversable lastTraversableClicked) {
        float currentX = curTouchEvent.getX();
        float currentY = curTouchEvent.getY();
        if(!mCurrentStartEvent.equals(startTouchEvent.getX(), startTouchEvent.getY())) {
            mCurrentAction = getActionForGesture(currentX, currentY);
            resetTouchLocks();
        }
        handleTouch(mCurrentAction, currentX, currentY, totalDiffX, totalDiffY);
        mCurrentStartEvent.set(startTouchEvent.getX(), startTouchEvent.getY());
    }

    @Override
    public void onScale(ScaleGestureCompat gesture) {
        // The scale factor is applied to the crop box within the view-space image rect, and then
        // the hit rectangles are rebuilt.
        float scale = gesture.getScaleFactor();
        mBoundingRect.scaleCropRect(scale, getImageRect());
        this.onBoundingRectChanged();
    }

    public final void resetTouchLocks() {
        mMutexTwoDimentionalRectSideLock.unlockAll();
    }

    /**
     * The lock's testAndSet decides whether this side may move in this gesture; a refused side is
     * left unchanged.
     */
    public final void resizeCropRect(int dimention, BoundedRectangle.Side side) {
        RectF imageRect = getImageRect();
        if(mMutexTwoDimentionalRectSideLock.testAndSet(side)) {
            mBoundingRect.resizeCropRectSide(imageRect, side, dimention);
        }
    }

    /**
     * Horizontal is handled before vertical. In each dimension, a touch outside the band locks
     * that dimension if it is not locked yet; otherwise the signed offset picks a side, and the
     * side is resized by the truncated total diff. Example: for a box spanning 0..400 with radius
     * 100, a touch at x=390 is 190 from the center, which lies inside the band (100 to 300
     * exclusive), so the right side moves. A touch at x=250 is only 50 from the center, so it
     * locks the horizontal dimension instead.
     */
    public final void resizeRect(float touchX, float touchY, float dX, float dY) {
        PointF touchDistanceFromCenter = getTouchDistanceFromRectCenter(mBoundingRect,
                touchX, touchY);

        // Halved because touch offsets are measured from the center.
        float widthOuter = mOuterRect.width() / 2;
        float heightOuter = mOuterRect.height() / 2;
        float widthInner = mInnerRect.width() / 2;
        float heightInner = mInnerRect.height() / 2;

        Sides side = Sides.Horizontal;
        if (canResizeSide(side)) {
            if (!isTouchInTouchTarget(touchDistanceFromCenter.x, widthInner, widthOuter)
                    && !mMutexTwoDimentionalRectSideLock.isSideDimentionLocked(side)) {
                mMutexTwoDimentionalRectSideLock.lockDimention(side);
            } else {
                BoundedRectangle.Side boundsSide = getSide(touchDistanceFromCenter.x, side);
                if(shouldTrackTouch(touchX, boundsSide)) {
                    resizeCropRect((int)dX, boundsSide);
                }
            }
        }

        side = Sides.Vertical;
        if (canResizeSide(side)) {
            if (!isTouchInTouchTarget(touchDistanceFromCenter.y, heightInner, heightOuter)
                    && !mMutexTwoDimentionalRectSideLock.isSideDimentionLocked(side)) {
                mMutexTwoDimentionalRectSideLock.lockDimention(side);
            } else {
                BoundedRectangle.Side boundsSide = getSide(touchDistanceFromCenter.y, side);
                if(shouldTrackTouch(touchY, boundsSide)) {
                    resizeCropRect((int)dY, boundsSide);
                }
            }
        }
    }

    /**
     * Overrides the touch radius and the minimum crop size from resources. The new radius takes
     * effect only when onBoundingRectChanged runs next.
     */
    public final void setHandleDimentions(Resources res) {
        mHandleLineLength = res.getDimension(R.dimen.crop_handle_length);
        mHandleLineWidth = res.getDimension(R.dimen.crop_handle_width);
        mHangleCornerGradientWidth = res.getDimension(R.dimen.crop_handle_gradient_width);
        mHandleShadowOffset = res.getDimension(R.dimen.crop_handle_shadow_offset);
        mTouchRadius = res.getDimension(R.dimen.crop_touch_radius);
        setMinCropPixels(res.getDimension(R.dimen.crop_min_rect_size));
    }

    public void setImageRect(RectF frame) {
        mImageRect = frame;
    }

    /**
     * Replaces the crop box with one covering the whole mapped image, so any earlier crop is
     * discarded. With a null res, the current touch radius and the default minimum are kept.
     */
    public final void setImageRectFromViewState(Resources res) {
        mImageRect = new RectF(mViewState.getDocument().getFrame().getRectF());
        mBoundingRect = new BoundedRectangle(getImageRect(), DEFAULT_MIN_CROP_PIXELS);
        if(res != null) {
            setHandleDimentions(res);
        }
        onBoundingRectChanged();
    }

    /**
     * Delegates to mBoundingRect, so it must not run before that rectangle exists.
     */
    public void setMinCropPixels(float minCropPixels) {
        mBoundingRect.setMinDimention(minCropPixels);
    }

    public void setTouchRadius(float touchRadius) {
        mTouchRadius = touchRadius;
    }


    /**
     * The image rect is built only when none exists yet, so a later change of view state keeps the
     * existing image and crop box.
     */
    public void setViewState(SkitchViewState viewState) {
        mViewState = viewState;

        if(mImageRect == null) {
            setImageRectFromViewState(null);
        }
    }

    /**
     * When the crop box already sits at its limit on this side, the touch is followed only while
     * its coordinate lies within the span of the outer rectangle or the image along that
     * dimension. Otherwise it is always followed.
     */
    public final boolean shouldTrackTouch(float touchDistance, BoundedRectangle.Side boundsSide) {
        Sides side = boundsSide.getSides();
        RectF imageRect = getImageRect();
        if(mBoundingRect.isBoundedRectAtLimitOnSide(boundsSide, imageRect)) {
            boolean insideOuterRect = isTouchInsideRect(touchDistance, mOuterRect, side);
            boolean insideImageRect = isTouchInsideRect(touchDistance, imageRect, side);
            return insideImageRect || insideOuterRect;
        }
        return true;
    }
}
