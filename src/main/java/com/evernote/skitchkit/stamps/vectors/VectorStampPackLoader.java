/*
 * Hands out the parts of the vector stamp system: a renderer built from the stored Resources, a
 * one-item list holding the built-in pack, and a finalizer that does nothing. Each call creates
 * new objects.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.content.res.Resources;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.stamps.StampBitmapFinalizer;
import com.evernote.skitchkit.stamps.StampPack;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.StampRenderer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The default stamp pack for Skitch.
 *
 * @hide
 */
public class VectorStampPackLoader implements StampPackLoader {

    /**
     * Kept only so that each renderer built here can look up its strings.
     */
    public final Resources mResources;

    public VectorStampPackLoader(Resources resources) {
        mResources = resources;
    }

    @Override
    public StampRenderer createStampRenderer() {
        return new VectorStampRenderer(mResources);
    }

    /**
     * Only Skitch's built-in stamps are usable.
     */
    @Override
    public List<StampPack> getUsableStampPacks() throws IOException {
        VectorStampPack pack = new VectorStampPack();
        List<StampPack> list = new LinkedList<StampPack>();
        list.add(pack);
        return list;
    }

    @Override
    public StampBitmapFinalizer getStampFinalizer(SkitchDomStamp stamp) {
        // The stamp argument is not used, so every stamp gets the same do-nothing finalizer.
        return new VectorStampFinalizer();
    }

    /**
     * No additional stamp packs are available.
     */
    @Override
    public List<StampPack> getAvailableStampPacks() throws IOException {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
