package com.evernote.skitchkit.photos;

import android.net.Uri;

/**
 * Adds photo files to the device's media store.
 */
public interface SkitchMediaStore {
    /**
     * Callers can't rely on the file being indexed: one implementation only logs it.
     */
    void addPhotoToMediaStore(final Uri fileUri);
}
