/*
 * Subclasses supply only the accept test, and the base filter walks the list once, keeping the
 * input order. ResolutionFilter bounds width and height separately, AreaFilter bounds their
 * product, and SensorFilter compares width-to-height ratios. Only SensorFilter overrides filter,
 * so that its result is never empty.
 */
package com.evernote.android.camera.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a list of sizes. The input list is not changed, a new list with the accepted sizes is returned.
 */
public abstract class SizeFilter {

    public abstract boolean accept(@NonNull SizeSupport size);

    @NonNull
    public List<SizeSupport> filter(@NonNull List<SizeSupport> sizes) {
        List<SizeSupport> result = new ArrayList<>();
        for (SizeSupport size : sizes) {
            if (accept(size)) {
                result.add(size);
            }
        }
        return result;
    }

    /**
     * Accepts sizes whose width and height both lie within the given inclusive bounds.
     */
    public static class ResolutionFilter extends SizeFilter {

        private final int mMinWidth;
        private final int mMaxWidth;
        private final int mMinHeight;
        private final int mMaxHeight;

        public ResolutionFilter(int minWidth, int maxWidth, int minHeight, int maxHeight) {
            mMinWidth = minWidth;
            mMaxWidth = maxWidth;
            mMinHeight = minHeight;
            mMaxHeight = maxHeight;
        }

        @Override
        public boolean accept(@NonNull SizeSupport size) {
            // All four bounds are inclusive, and a minimum of 0 accepts any nonnegative side.
            // Width and height are not swapped, so 1080x1920 fails a 1920 by 1080 bound.
            return size.getWidth() >= mMinWidth && size.getWidth() <= mMaxWidth
                    && size.getHeight() >= mMinHeight && size.getHeight() <= mMaxHeight;
        }
    }

    /**
     * Accepts sizes whose area (width * height) lies within the given inclusive bounds.
     */
    public static class AreaFilter extends SizeFilter {

        private final long mMinArea;
        private final long mMaxArea;

        public AreaFilter(long minArea, long maxArea) {
            mMinArea = minArea;
            mMaxArea = maxArea;
        }

        @Override
        public boolean accept(@NonNull SizeSupport size) {
            // Long multiplication avoids overflow. For example, 4000x3000 gives 12,000,000, which
            // is kept when it lies inside [minArea, maxArea].
            long area = (long) size.getWidth() * size.getHeight();
            return area >= mMinArea && area <= mMaxArea;
        }
    }

    /**
     * Accepts sizes with the aspect ratio of the sensor (within a small tolerance), so the image isn't cropped.
     * Without a known sensor size every size is accepted.
     */
    public static class SensorFilter extends SizeFilter {

        private static final float ASPECT_RATIO_TOLERANCE = 0.01f;

        private final SizeSupport mSensorSize;

        public SensorFilter(SizeSupport sensorSize) {
            mSensorSize = sensorSize;
        }

        @Override
        public boolean accept(@NonNull SizeSupport size) {
            // A zero height would divide by zero, so such sizes, and a sensor with zero height,
            // pass unchecked.
            if (mSensorSize == null || mSensorSize.getHeight() == 0 || size.getHeight() == 0) {
                return true;
            }
            float sensorRatio = (float) mSensorSize.getWidth() / mSensorSize.getHeight();
            float ratio = (float) size.getWidth() / size.getHeight();
            // Example: a 4032x3024 sensor (1.333) accepts 1440x1080 (1.333) but rejects 1920x1080
            // (1.778).
            return Math.abs(sensorRatio - ratio) <= ASPECT_RATIO_TOLERANCE;
        }

        @NonNull
        @Override
        public List<SizeSupport> filter(@NonNull List<SizeSupport> sizes) {
            // The fallback returns a new list holding every input size, so the caller's list is
            // never handed back or changed.
            List<SizeSupport> result = super.filter(sizes);
            // never filter everything, a size of another aspect ratio is better than none
            return result.isEmpty() ? new ArrayList<>(sizes) : result;
        }
    }
}
