package com.evernote.android.bitmap;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

/**
 * A value class that holds image size and type information, decoupled from the image data.
 */
public final class ImageMetadata {
    public final BitmapSize mBitmapSize;
    public final ImageType mImageType;

    public ImageMetadata(BitmapSize bitmapSize, ImageType imageType) {
        mBitmapSize = bitmapSize;
        mImageType = imageType;
    }

    /**
     * Builds a new instance with the meta data for an image.
     *
     * @param inputStream The input stream with the compressed image bytes.
     * @return An {@code ImageMetadata} with the size and type of the compressed image.
     */
    public static ImageMetadata fromCompressed(@NonNull InputStream inputStream) {
        return fromCompressed(inputStream, null);
    }

    /**
     * Builds a new instance with the meta data for an image.
     *
     * @param inputStream The input stream with the compressed image bytes.
     * @param type        If you know the type of the image in {@code inputStream}, then you can pass a non-null value here.
     * @return An {@code ImageMetadata} with the size and type of the compressed image.
     */
    public static ImageMetadata fromCompressed(@NonNull InputStream inputStream, @Nullable ImageType type) {
        try {
            //decode only the bounds to get the information and avoid creating the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            int w = options.outWidth;
            int h = options.outHeight;

            // BitmapFactory reports -1 for both bounds when it cannot read a header, which is
            // taken to mean the bytes are not a compressed image.
            if (w < 0 && h < 0) {
                throw new IllegalArgumentException("Tried to decode RGBA data as compress");
            }

            // An explicitly given type always wins over the decoded MIME type.
            if (type == null) {
                //guess the type from the decoded mime type, falling back to JPEG
                type = ImageType.fromMimeType(options.outMimeType);
                if (type == null)
                    type = ImageType.JPEG;
            }

            return new ImageMetadata(new BitmapSize(w, h), type);
        } finally {
            IoUtil.close(inputStream);
        }

    }

    public BitmapSize getBitmapSize() {
        return mBitmapSize;
    }

    public ImageType getImageType() {
        return mImageType;
    }
}
