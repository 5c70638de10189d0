/*
 * Collects crop, rotation, flip and compression settings through chained setters, then applies
 * them in apply in a fixed order: crop, rotate, flip, compress, and a final conversion to the
 * requested type when still needed. apply always starts from the wrapper given to the constructor,
 * so it can be called again for another type. Each setter keeps only its latest value.
 */
package com.evernote.android.multishotcamera.util;

import android.graphics.Rect;

import com.evernote.android.bitmap.ImageType;
import com.evernote.android.bitmap.ImageWrapper;

public class BitmapTransformer {

    public enum Flip {
        VERTICAL, HORIZONTAL
    }

    private final ImageWrapper mWrapper;

    private Rect mCropRect;
    private Flip mFlip;
    private int mRotateDegrees;
    private boolean mCompress;

    public BitmapTransformer(ImageWrapper wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Centered square of the shorter side; for 400x300 the size is 300, left is 50 and the rect is
     * (50, 0, 350, 300).
     */
    private static Rect getSquareCenter(int width, int height) {
        int size = Math.min(width, height);
        int cropLeft = (width - size) / 2;
        int cropTop = (height - size) / 2;
        return new Rect(cropLeft, cropTop, width - cropLeft, height - cropTop);
    }

    public ImageWrapper apply(ImageType imageType) {
        ImageWrapper wrapper = mWrapper;
        if (mCropRect != null) {
            wrapper = BitmapUtil.crop(wrapper, mCropRect, ImageType.RGBA);
        }
        // When a flip follows, rotation produces JPEG so the flip step receives a compressed
        // image, and the final type comes from the flip.
        if (mRotateDegrees != 0) {
            if (mFlip == null) {
                wrapper = BitmapUtil.rotateImage(wrapper, mRotateDegrees, imageType);
            } else {
                wrapper = BitmapUtil.rotateImage(wrapper, mRotateDegrees, ImageType.JPEG);
            }
        }
        if (mFlip != null) {
            boolean vertical = mFlip.equals(Flip.VERTICAL);
            wrapper = BitmapUtil.flipImage(wrapper, vertical, imageType);
        }
        // Compression is skipped after a rotation or flip, because those steps already produce
        // output of the requested type.
        if (mCompress && mFlip == null && mRotateDegrees == 0) {
            wrapper = BitmapUtil.compress(wrapper, imageType);
        }

        if (!wrapper.getImageType().equals(imageType)) {
            wrapper = BitmapUtil.convertTo(wrapper, imageType);
        }

        return wrapper;
    }

    public BitmapTransformer compress() {
        mCompress = true;
        return this;
    }

    public BitmapTransformer crop(Rect rect) {
        mCropRect = rect;
        return this;
    }

    public BitmapTransformer cropSquare() {
        return crop(getSquareCenter(mWrapper.getWidth(), mWrapper.getHeight()));
    }

    public BitmapTransformer flip(boolean vertical) {
        mFlip = vertical ? Flip.VERTICAL : Flip.HORIZONTAL;
        return this;
    }

    public BitmapTransformer rotate(int degrees) {
        mRotateDegrees = degrees;
        return this;
    }
}
