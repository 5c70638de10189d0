/*
 * The bound limits the width by the long side and the height by the short side, so sizes are
 * treated as landscape. Within the bound, sizes whose ratio differs from the best by no more than
 * 0.01 count as equal, and the larger area wins. The tracked best difference keeps the smaller
 * value, so a slightly worse ratio never shifts the tolerance window.
 */
package com.evernote.android.camera.util;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.SizeFinder;

import java.util.Collections;
import java.util.List;

/**
 * Preview size finder: the largest size up to 1920x1080 (1280x720 on legacy camera hardware) whose aspect ratio
 * is closest to the view's. Without any size in the bound the smallest size is returned.
 */
public class HardwareSpecificSizeFinder implements SizeFinder {

    @Override
    public SizeSupport find(List<SizeSupport> sizes, int desiredWidth, int desiredHeight) {
        boolean legacy = false;
        CameraSettings settings = CameraHolder.getInstance().getCameraSettings();
        if (settings != null) {
            legacy = CameraSettings.HardwareLevel.LEGACY.equals(settings.getHardwareLevel());
        }
        int maxLong = legacy ? 1280 : 1920;
        int maxShort = legacy ? 720 : 1080;

        List<SizeSupport> possible = new SizeFilter.ResolutionFilter(0, maxLong, 0, maxShort).filter(sizes);
        if (possible.isEmpty()) {
            // Collections.min throws on an empty list, so sizes must hold at least one entry.
            return Collections.min(sizes, SizeSupport.COMPARE_SIZES_BY_AREA);
        }
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return Collections.max(possible, SizeSupport.COMPARE_SIZES_BY_AREA);
        }

        // camera sizes are in landscape, compare with the view in landscape too
        float desiredRatio = (float) Math.max(desiredWidth, desiredHeight) / Math.min(desiredWidth, desiredHeight);
        SizeSupport best = null;
        float bestDiff = Float.MAX_VALUE;
        for (SizeSupport size : possible) {
            // Math.max(1, …) keeps a size with a zero side from dividing by zero. Example: a
            // 1080x2340 view gives a ratio of 2.17. 1920x1080 (1.78) beats 1440x1080 (1.33), and
            // 1280x720 ties with 1920x1080 on ratio, so 1920x1080 wins by area.
            float ratio = (float) Math.max(size.getWidth(), size.getHeight()) / Math.max(1, Math.min(size.getWidth(), size.getHeight()));
            float diff = Math.abs(ratio - desiredRatio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && SizeSupport.COMPARE_SIZES_BY_AREA.compare(size, best) > 0)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
