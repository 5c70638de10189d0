package com.evernote.android.camera;

import com.evernote.android.camera.util.HardwareSpecificSizeFinder;
import com.evernote.android.camera.util.SizeFilter;
import com.evernote.android.camera.util.SizeSupport;

import java.util.Collections;
import java.util.List;

/**
 * Algorithm to determine a {@link SizeSupport}.
 */
public interface SizeFinder {

    /**
     * Default finder for jpeg captured image size.
     */
    SizeFinder MAX_SIZE_FINDER = new HighSizeFinder(Integer.MAX_VALUE);
    /**
     * The JPEG size has no edge limit, so the largest size by area is picked.
     */
    SizeFinder DEFAULT_JPEG_SIZE_FINDER = MAX_SIZE_FINDER;

    /**
     * Finds the most suitable size we think this device will be comfortable with.
     */
    SizeFinder DEFAULT_PREVIEW_SIZE_FINDER = new HardwareSpecificSizeFinder();

    /**
     * sizes must not be empty, because the fallbacks below call Collections.min on it, which
     * throws on an empty list.
     */
    SizeSupport find(List<SizeSupport> sizes, int desiredWidth, int desiredHeight);

    /**
     * Looks for the largest size with an area within a defined bound.
     */
    class AreaSizeFinder implements SizeFinder {

        public final int mUpperBound;

        public AreaSizeFinder(int areaUpperBound) {
            mUpperBound = areaUpperBound;
        }

        @Override
        public SizeSupport find(List<SizeSupport> sizes, int desiredWidth, int desiredHeight) {
            // If no size fits the bound, the smallest available size is returned instead of null.
            List<SizeSupport> possibleSizes = new SizeFilter.AreaFilter(0, mUpperBound).filter(sizes);
            if (possibleSizes.isEmpty()) {
                return Collections.min(sizes, SizeSupport.COMPARE_SIZES_BY_AREA);
            }

            return Collections.max(possibleSizes, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
    }

    /**
     * Looks for a size that has small edges.
     */
    class SmallSizeFinder implements SizeFinder {

        @Override
        public SizeSupport find(List<SizeSupport> sizes, int desiredWidth, int desiredHeight) {
            // The same fallback applies here: with nothing passing the filter, the smallest size
            // by area is returned.
            List<SizeSupport> possibleSizes = new SizeFilter.ResolutionFilter(640, desiredWidth, 480, desiredHeight).filter(sizes);
            if (possibleSizes.isEmpty()) {
                return Collections.min(sizes, SizeSupport.COMPARE_SIZES_BY_AREA);
            }

            return Collections.max(possibleSizes, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
    }

    /**
     * Looks for the largest size in area within a defined bound.
     */
    class HighSizeFinder implements SizeFinder {

        public final int mUpperBound;

        /**
         * The single edge limit bounds both width and height. Integer.MAX_VALUE lets every size
         * through.
         */
        public HighSizeFinder(int maxEdge) {
            mUpperBound = maxEdge;
        }

        @Override
        public SizeSupport find(List<SizeSupport> sizes, int desiredWidth, int desiredHeight) {
            List<SizeSupport> possibleSizes = new SizeFilter.ResolutionFilter(0, mUpperBound, 0, mUpperBound).filter(sizes);
            if (possibleSizes.isEmpty()) {
                return Collections.min(sizes, SizeSupport.COMPARE_SIZES_BY_AREA);
            }

            return Collections.max(possibleSizes, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
    }
}
