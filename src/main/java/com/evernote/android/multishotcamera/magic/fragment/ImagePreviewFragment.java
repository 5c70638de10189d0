/*
 * Contract for the tray of captured images on the camera screen. The activity drives subclasses
 * through the notify and on methods whenever the image set or an image's processing changes.
 * Subclasses report their slot count through getTraySize and build the transition to the business
 * card screen from the tray item of an image.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import androidx.core.app.ActivityOptionsCompat;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

/**
 * The part of the camera screen that shows the captured images (the tray). The activity tells it about new, changed,
 * processed and removed images.
 */
public abstract class ImagePreviewFragment extends BaseMagicFragment {

    /**
     * The gallery was closed, images may have been changed or deleted there.
     */
    public abstract void onGalleryActivityResult();

    /**
     * The processing of an image has finished.
     */
    public abstract void onImageProcessed(MagicImage image);

    /**
     * An image was removed from the container at the position.
     */
    public abstract void notifyImageRemoved(MagicImage image, int position);

    /**
     * The bitmap or the attributes of an image changed.
     */
    public abstract void notifyImageChanged(MagicImage image);

    /**
     * An image was captured, show it coming in.
     */
    public abstract void runNewImageAnimation();

    /**
     * @return the number of slots the tray shows
     */
    public abstract int getTraySize();

    /**
     * @return whether the tray shows no slot
     */
    public boolean isTrayEmpty() {
        // Derived from getTraySize, so subclasses only report the size; a tray with zero slots is
        // empty.
        return getTraySize() == 0;
    }

    /**
     * @return the options of the transition from the tray item of the image to the business card screen,
     * {@code null} without a visible item
     */
    public abstract ActivityOptionsCompat createBusinessCardAnimationOptions(MagicImage image);
}
