/*
 * Estimates how many more captured images fit into the target note. The static
 * getMaxAdditionalImages combines four inputs: the account's note size limit, the note's current
 * size from the intent, and the total size and count of the container's images. The instance
 * method only gathers those inputs, so tests can call the static form with plain numbers.
 */
package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

/**
 * Keeps the captured images within the note size limit of the user's account: the note the images go to (its
 * current size comes with the intent) plus all captured images must not exceed the limit.
 */
public class StorageHelper {

    /** Assumed size of an image while none is stored, the same estimate the container uses for missing files. */
    @VisibleForTesting
    static final long ESTIMATED_IMAGE_SIZE = 300_000L;

    private final MagicImageContainer mImageContainer;
    private final EvernoteAppHelper mAppHelper;
    private final MagicIntent mMagicIntent;

    public StorageHelper(@NonNull MagicImageContainer imageContainer, @NonNull EvernoteAppHelper appHelper, @NonNull MagicIntent magicIntent) {
        mImageContainer = imageContainer;
        mAppHelper = appHelper;
        mMagicIntent = magicIntent;
    }

    /**
     * @return how many more images fit into the note, 0 if none
     */
    public long getMaxAdditionalImages() {
        return getMaxAdditionalImages(mAppHelper.getMaxNoteSize(), mMagicIntent.getNoteSize(),
                mImageContainer.getStorageSize(false), mImageContainer.getSize(false));
    }

    public boolean hasReachedNoteSizeLimit() {
        return getMaxAdditionalImages() <= 0;
    }

    /**
     * @param maxNoteSize    the limit in bytes, 0 or less if unknown (no limit then)
     * @param noteSize       the size of the note before the images were added
     * @param imagesSize     the size of all captured images
     * @param imageCount     the number of captured images
     * @return the free space divided by the average image size (the estimate without images)
     */
    @VisibleForTesting
    static long getMaxAdditionalImages(long maxNoteSize, long noteSize, long imagesSize, int imageCount) {
        if (maxNoteSize <= 0) {
            // With no known limit the answer is unlimited, so hasReachedNoteSizeLimit is then
            // never true.
            return Long.MAX_VALUE;
        }
        // Negative sizes count as 0. Example: a limit of 10,000,000, a note of 1,000,000 and
        // images of 3,000,000 leave 6,000,000 free.
        long free = maxNoteSize - Math.max(0, noteSize) - Math.max(0, imagesSize);
        if (free <= 0) {
            return 0;
        }
        // With 4 images totalling 3,000,000 bytes the average is 750,000, and 6,000,000 free
        // allows 8 more; with no images the fixed estimate gives 20.
        long averageImageSize = imageCount > 0 && imagesSize > 0 ? imagesSize / imageCount : ESTIMATED_IMAGE_SIZE;
        // Math.max keeps the divisor at least 1 when the integer average is 0, as with 3 bytes
        // over 4 images.
        return free / Math.max(1, averageImageSize);
    }
}
