/*
 * Checks getMaxAdditionalImages, which takes the note size limit, the current note size, the total
 * image bytes and the image count, for an ordinary case and for the empty, full and unlimited
 * cases.
 */
package com.evernote.android.multishotcamera.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How many more images fit into the note under the account's note size limit. */
public class StorageHelperTest {

    @Test
    public void freeSpaceDividedByAverageImageSize() {
        // 10 MB limit, 1 MB note, two images of 1.5 MB together: 7.5 MB free / 750 KB = 10
        assertEquals(10, StorageHelper.getMaxAdditionalImages(10_000_000, 1_000_000, 1_500_000, 2));
    }

    @Test
    public void estimateWithoutImagesAndNothingWhenFull() {
        // With no images there is no average to divide by, yet a 1,000,000 limit with an empty
        // note still yields 3.
        assertEquals(3, StorageHelper.getMaxAdditionalImages(1_000_000, 0, 0, 0));
        // 900,000 used leaves 100,000, less than the one 200,000 image, so none fits.
        assertEquals(0, StorageHelper.getMaxAdditionalImages(1_000_000, 900_000, 200_000, 1));
        // A zero limit yields Long.MAX_VALUE, so the count is not capped.
        assertEquals(Long.MAX_VALUE, StorageHelper.getMaxAdditionalImages(0, 900_000, 200_000, 1));
    }
}
