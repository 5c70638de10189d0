/*
 * The desired view size is ignored; only the configured size matters.
 */
package com.evernote.android.camera.util;

import androidx.annotation.NonNull;

import com.evernote.android.camera.SizeFinder;

import java.util.List;

/**
 * Always picks one chosen size if the camera supports it, else the supported size closest to it in area.
 */
public class SingleSizeFinder implements SizeFinder {

    private final SizeSupport mSize;

    public SingleSizeFinder(@NonNull SizeSupport size) {
        mSize = size;
    }

    @Override
    public SizeSupport find(List<SizeSupport> sizes, int desiredWidth, int desiredHeight) {
        if (sizes.contains(mSize)) {
            return mSize;
        }
        // Areas are computed as long to avoid int overflow. Example: for 1600x1200 (1,920,000),
        // 1920x1080 (diff 153,600) beats 1280x960 (diff 691,200).
        long area = (long) mSize.getWidth() * mSize.getHeight();
        SizeSupport best = null;
        long bestDiff = Long.MAX_VALUE;
        for (SizeSupport size : sizes) {
            long diff = Math.abs((long) size.getWidth() * size.getHeight() - area);
            // Strict less-than keeps the first of equally close sizes, and an empty list returns
            // null.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
