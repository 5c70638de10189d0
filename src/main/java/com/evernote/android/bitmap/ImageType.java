/*
 * Lists the supported image formats; the compressed ones carry a file extension, MIME type and
 * Bitmap.CompressFormat, while RGBA marks raw pixel data and has null for all three.
 */
package com.evernote.android.bitmap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Enum for our supported types of images.
 */
public enum ImageType {
    PNG(true, ".png", "image/png", Bitmap.CompressFormat.PNG),
    JPEG(true, ".jpg", "image/jpeg", Bitmap.CompressFormat.JPEG),
    RGBA(false, null, null, null);

    private final boolean mCompressed;
    private final String mExtension;
    private final String mMimeType;

    private final Bitmap.CompressFormat mCompressFormat;


    ImageType(boolean compressed, String extension, String mimeType, Bitmap.CompressFormat format) {
        mCompressed = compressed;
        mExtension = extension;
        mMimeType = mimeType;
        mCompressFormat = format;
    }

    /**
     * Returns null for a null, empty or unrecognised type such as "image/gif". Lowercasing with
     * Locale.US makes "IMAGE/PNG" map to PNG whatever the device locale.
     */
    public static ImageType fromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType))
            return null;

        mimeType = mimeType.toLowerCase(Locale.US);
        switch (mimeType) {
            case "image/jpeg":
                return JPEG;
            case "image/png":
                return PNG;
            default:
                return null;
        }
    }

    public boolean isCompressed() {
        return mCompressed;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return mCompressFormat;
    }
}
