package com.evernote.skitchkit.stamps.vectors;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.stamps.StampBitmapFinalizer;

/**
 * Vector-drawn stamps have no need for finalization.
 *
 * @hide
 */
public class VectorStampFinalizer implements StampBitmapFinalizer {

    /**
     * A no-op for every stamp, null included.
     */
    @Override
    public void finalizeStampBitmap(SkitchDomStamp stamp) {
        // vector-drawn stamps have no bitmap.
    }

}
