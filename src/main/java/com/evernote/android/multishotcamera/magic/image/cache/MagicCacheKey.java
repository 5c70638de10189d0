/*
 * Cache key for magic image bitmaps, identified by image id, image mode, rotation and bitmap mode.
 * The static from methods build keys from a MagicImage with the current or overridden values,
 * while init fills a key and records the image's position in MagicImageContainer. The position
 * goes into toString but not into equality, so the same image keeps its cache entry when its
 * position changes.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapCacheKey;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

public final class MagicCacheKey extends BitmapCacheKey {

    /**
     * DEFAULT selects the normal bitmap and TRAY selects the scaled tray version built by
     * TrayBitmapCreator.
     */
    public enum BitmapMode {
        DEFAULT,
        TRAY
    }

    public int mPosition;
    public long mId;
    public ImageMode mImageMode;
    public int mRotation;
    public BitmapMode mBitmapMode;

    public static MagicCacheKey from(MagicImage image) {
        return from(image, image.getImageMode(), image.getRotation());
    }

    public static MagicCacheKey from(MagicImage image, ImageMode imageMode, int rotation) {
        return from(image, imageMode, rotation, BitmapMode.DEFAULT);
    }

    public static MagicCacheKey from(MagicImage image, ImageMode imageMode, int rotation, BitmapMode bitmapMode) {
        MagicCacheKey key = new MagicCacheKey();
        key.init(image.getId(), imageMode, rotation, bitmapMode, image);

        return key;
    }

    /**
     * Used to key the unrotated bitmap of an image regardless of its current rotation.
     */
    public static MagicCacheKey fromZeroRotation(MagicImage image) {
        return from(image, image.getImageMode(), 0, BitmapMode.DEFAULT);
    }

    public static MagicCacheKey fromTray(MagicImage image) {
        return from(image, image.getImageMode(), image.getRotation(), BitmapMode.TRAY);
    }

    public long getId() {
        return mId;
    }

    public ImageMode getImageMode() {
        return mImageMode;
    }

    public int getRotation() {
        return mRotation;
    }

    /**
     * mPosition is deliberately left out, matching hashCode, so keys for the same image at
     * different positions are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MagicCacheKey cacheKey = (MagicCacheKey) o;

        if (mId != cacheKey.mId) {
            return false;
        }
        if (mRotation != cacheKey.mRotation) {
            return false;
        }
        if (mImageMode != cacheKey.mImageMode) {
            return false;
        }
        return mBitmapMode == cacheKey.mBitmapMode;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half before the
        // usual 31-multiplier combination.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mImageMode != null ? mImageMode.hashCode() : 0);
        result = 31 * result + mRotation;
        result = 31 * result + (mBitmapMode != null ? mBitmapMode.hashCode() : 0);
        return result;
    }

    /**
     * With no image given, the image is looked up by id, and mPosition falls back to -1 when that
     * lookup also finds nothing.
     */
    public void init(long id, @NonNull ImageMode imageMode, int rotation, @NonNull BitmapMode bitmapMode, @Nullable MagicImage image) {
        mId = id;
        mImageMode = imageMode;
        mRotation = rotation;
        mBitmapMode = bitmapMode;
        if (image == null) {
            image = MagicImageContainer.instance().getImageById(id);
        }
        if (image != null) {
            mPosition = MagicImageContainer.instance().getPosition(image, true);
        } else {
            mPosition = -1;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CacheKey{");
        sb.append("mPosition=").append(mPosition);
        sb.append(", mId=").append(mId);
        sb.append(", mImageMode=").append(mImageMode);
        sb.append(", mRotation=").append(mRotation);
        sb.append(", mBitmapMode=").append(mBitmapMode);
        sb.append('}');
        return sb.toString();
    }
}
