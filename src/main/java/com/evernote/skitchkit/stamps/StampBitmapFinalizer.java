/*
 * Per-stamp hook that a StampPackLoader hands out for finishing the stamp's bitmap.
 */
package com.evernote.skitchkit.stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

public interface StampBitmapFinalizer {
      void finalizeStampBitmap(SkitchDomStamp stamp);
}
