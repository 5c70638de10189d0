package com.evernote.skitchkit.graphics;

import android.graphics.RectF;

/**
 * Represents a Rectangle and provides methods for modifying while keeping it within the bounds of another Rectangle.
 * <p>
 * <p/>
 * For example:
 * If you use a BoundedRectangle with scaleCropRect to shrink the size of the cropping rectangle,
 * you can make sure the cropping rectangle stays within the bounds of the drawing.
 */
public class BoundedRectangle extends RectF {
    //The edge along which the rectangle will be resized.
    public enum Side {
        Left, Right, Top, Bottom;

        public boolean isMin() {
            return (this == Left) || (this == Top);
        }

        public boolean isMax() {
            return (this == Right) || (this == Bottom);
        }

        public Sides getSides() {
            switch (this) {
                case Left:
                    return Sides.Horizontal;
                case Right:
                    return Sides.Horizontal;
                case Top:
                    return Sides.Vertical;
                case Bottom:
                    return Sides.Vertical;
                default:
                    throw new IllegalArgumentException("Side must have a value.");
            }
        }

        public void addToRectSide(RectF rect, float distance) {
            switch (this) {
                case Left:
                    // A move that would make left reach or pass right is dropped entirely rather
                    // than shortened. The same applies to each side below, so the rectangle never
                    // inverts or collapses to zero size.
                    if (rect.left + distance < rect.right)
                        rect.left += distance;
                    break;
                case Right:
                    if (rect.right + distance > rect.left)
                        rect.right += distance;
                    break;
                case Top:
                    if (rect.top + distance < rect.bottom)
                        rect.top += distance;
                    break;
                case Bottom:
                    if (rect.bottom + distance > rect.top)
                        rect.bottom += distance;
                    break;
            }
        }

        public float getSide(RectF rect) {
            switch (this) {
                case Left: {
                    return rect.left;
                }
                case Top: {
                    return rect.top;
                }
                case Right: {
                    return rect.right;
                }
                case Bottom: {
                    return rect.bottom;
                }
                default: {
                    throw new IllegalArgumentException("Side must have a value");
                }
            }
        }
    }

    //The axis around which the side will be moved.
    public enum Sides {
        Horizontal, Vertical;

        public float getRectDimention(RectF rect) {
            switch (this) {
                case Horizontal:
                    return rect.width();
                case Vertical:
                    return rect.height();
                default:
                    throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
            }
        }

        public Side getMinSide() {
            switch (this) {
                case Horizontal:
                    return Side.Left;
                case Vertical:
                    return Side.Top;
                default:
                    throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
            }
        }

        public Side getMaxSide() {
            switch (this) {
                case Horizontal:
                    return Side.Right;
                case Vertical:
                    return Side.Bottom;
                default:
                    throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
            }
        }
    }

    public float mMinCropPixels;

    /**
     * Constructs a BoundedRectangle.
     *
     * @param boundedRect   A RectF representing the rectangle that this object will be bound to.
     * @param minCropPixels The minimum dimention allowed for this BoundedRectangle.
     */
    public BoundedRectangle(RectF boundedRect, float minCropPixels) {
        // The rectangle starts as a copy of the bounding rectangle's coordinates, so it begins
        // filling its bounds.
        super(boundedRect);
        this.mMinCropPixels = minCropPixels;
    }

    /**
     * Determines if the insetDistance needs to altered to be allowed inside of the boundingRect and
     * returns the modified inset distance.
     *
     * @param boundingRect A RectF representing the rectangle that this object will be bound to.
     * @param axis         The axis along which the boundingRect will be indexed.
     * @param insetDistance The distance that should be inset lowerSide by, a negative value of insetDistance
     *                     means it will be expanded.
     * @return The modified version of insetDistance, with the same sign, but with a magnitude that is either
     * equal to or reduced from insetDistance.
     */
    public float clampDeltaValue(RectF boundingRect, Sides axis, float insetDistance) {
        float selfMinSize = axis.getMinSide().getSide(this);
        float selfMaxSize = axis.getMaxSide().getSide(this);
        float minSize = axis.getMinSide().getSide(boundingRect);
        float maxSize = axis.getMaxSide().getSide(boundingRect);
        // Only one edge is clamped, because of the else-if. Example: bounding left 0, own left 10,
        // inset -15 gives 10 - 15 = -5, so the inset becomes -10 and the edge lands exactly on 0.
        if (minSize > selfMinSize + insetDistance) {
            insetDistance = minSize - selfMinSize;
        } else if (maxSize < selfMaxSize + insetDistance) {
            insetDistance = maxSize - selfMaxSize;
        }
        return insetDistance;
    }

    public float getMinCropPixels() {
        return mMinCropPixels;
    }

    /**
     * Returns true if this BoundedRectangle is bounded on the specified side by the boundingRect.
     *
     * For example, if you passed Side.Left as the "side", and this BoundedRectangle's left value
     * was less than the boundingRect.left value, then this method will return true.
     *
     * @param side The edge of the boundingRect to check.
     * @param boundingRect The rectangle that is "containing" this BoundedRectangle.
     * @return True if this BoundedRectangle is "colliding" on the specified side.
     */
    public boolean isBoundedRectAtLimitOnSide(Side side, RectF boundingRect) {
        float boundingSideLocation = side.getSide(boundingRect);
        float boundedSideLocation = side.getSide(this);
        // Reaching the bound exactly counts as at the limit. Max sides compare with >= and min
        // sides with <=, because outside lies in opposite directions.
        return side.isMax() ? (boundedSideLocation >= boundingSideLocation) : (boundedSideLocation <= boundingSideLocation);
    }

    /**
     * Resizes the specified side of this object a certain distance.
     *
     * If resizing the specified side by that distance would shrink this object beyond the maximum
     * specified by boundingRect, then the side will not move beyond the bound of boundingRect.
     *
     *
     * @param boundingRect The rectangle to check the sides against.
     * @param sideToResize The edge to be resized.
     * @param resizeDelta The distance to move the edge lowerSide.
     */
    public void resizeCropRectSide(RectF boundingRect, Side sideToResize, float resizeDelta) {
        //Ensure cropping rectangle on instantiated side stays on the bitmap and bigger than minimum crop dimensions.
        float currentSelfSidePosition = sideToResize.getSide(this);
        float currentBoundedSidePosition = sideToResize.getSide(boundingRect);
        // This is the width for Left/Right and the height for Top/Bottom. It is read from the
        // current state, so earlier resizes in the same sequence are already included.
        float sideOfInterestDimension = sideToResize.getSides().getRectDimention(this);

        //Perform sanity check
        float actualDistanceToResize = (float) ((int) (sideToResize.isMin() ?
                clampMinSideResizeDistance(sideOfInterestDimension, this.mMinCropPixels, currentSelfSidePosition, currentBoundedSidePosition, resizeDelta)
                : clampMaxSideResizeDistance(sideOfInterestDimension, this.mMinCropPixels, currentSelfSidePosition, currentBoundedSidePosition, resizeDelta))) * (-1.0f);

        sideToResize.addToRectSide(this, actualDistanceToResize);
    }

    /**
     * Scales the crop rectangle by the specified scaling factor around the center.
     * @param scaleFactor The percentage to scale this object by.
     * @param boundingRect The rectangle to bound this object to.
     */
    public void scaleCropRect(float scaleFactor, RectF boundingRect) {
        // Example: width 200 and scaleFactor 0.8 give an inset of 40, so each horizontal edge
        // moves 20 inward and the width becomes 160. A factor above 1 gives a negative inset,
        // which expands the rectangle up to the bounds.
        scaleCropRect(getInsetForScale(width(), scaleFactor), getInsetForScale(height(), scaleFactor), boundingRect);
    }

    /**
     * Sets the minimum lower-bound for this object's sides.
     *
     * @param minDimention The new lower-bound
     */
    public void setMinDimention(float minDimention) {
        this.mMinCropPixels = minDimention;
    }

    /**
     * Scales the crop rectangle around the center.  Scales it around the center because it
     * moves each side of the crop rectangle by halfWidthInset or halfHeightInset.
     */
    public void scaleCropRect(float halfWidthInset, float halfHeightInset, RectF boundingRect) {
        //Need half of the given insets because we'll be moving both the left side and the right side.
        halfWidthInset /= -2.0f;
        halfHeightInset /= -2.0f;

        // Right is clamped against the width left after Left has moved, so this order affects the
        // result when the minimum size is reached.
        resizeCropRectSide(boundingRect, Side.Left, halfWidthInset);
        resizeCropRectSide(boundingRect, Side.Right, (-1.0f) * halfWidthInset);
        resizeCropRectSide(boundingRect, Side.Top, halfHeightInset);
        resizeCropRectSide(boundingRect, Side.Bottom, (-1.0f) * halfHeightInset);
    }

    public final float clampMaxSideResizeDistance(float size, float minCropSize, float selfLowerSide, float boundingLowerSide, float distance) {
        if (size - distance < minCropSize) {
            distance = (size - minCropSize);
        } else if (selfLowerSide - distance > boundingLowerSide) {
            distance = -1f * (boundingLowerSide - selfLowerSide);
        }
        return distance;
    }

    public final float clampMinSideResizeDistance(float size, float minCropSize, float selfLowerSide, float boundingLowerSide, float distance) {
        // size + distance is the new dimension once the min edge moves out by distance. If that is
        // below minCropSize, the distance is set so the result is exactly minCropSize.
        if (size + distance < minCropSize) {
            distance = (minCropSize - size);
        } else if (selfLowerSide - distance < boundingLowerSide) {
            distance = -1f * (boundingLowerSide - selfLowerSide);
        }
        return distance;
    }

    public int getInsetForScale(float size, float scaleFactor) {
        // The result is truncated toward zero, so insets are whole pixels.
        return (int) (size - (scaleFactor * size));
    }
}
