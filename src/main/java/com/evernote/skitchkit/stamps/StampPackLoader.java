/*
 * Source of stamp packs, both available and usable, where each read may throw IOException; it also
 * creates renderers and finalizers.
 */
package com.evernote.skitchkit.stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

import java.io.IOException;
import java.util.List;

public interface StampPackLoader {
    List<StampPack> getAvailableStampPacks() throws IOException;
	List<StampPack> getUsableStampPacks() throws IOException;
    StampRenderer createStampRenderer();
    StampBitmapFinalizer getStampFinalizer(SkitchDomStamp stamp);
}
