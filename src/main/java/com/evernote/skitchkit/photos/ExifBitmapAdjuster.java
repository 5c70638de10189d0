/*
 * Reads an image's EXIF orientation tag and turns it into a rotation in degrees. It works either
 * from a content URI stream through the static factory or from a file path when rotating an
 * already decoded bitmap. The factory leaves its input stream open and stored, so the caller owns
 * closing it, as the band importer does in its finally block.
 */
package com.evernote.skitchkit.photos;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adjusting Bitmaps by using ExifInterface
 */
public class ExifBitmapAdjuster {
    public ExifInterface mExifInterface;
    public InputStream mInputStream;
    /**
     * Raw EXIF orientation value, ORIENTATION_NORMAL when the tag is missing.
     */
    public int mRotation;
    public int mRotationInDegrees;

    public static ExifBitmapAdjuster createExifBitmapAdjusterFromUri(ContentResolver contentResolver, Uri imageUri) throws IOException {
        ExifBitmapAdjuster exifBitmapAdjuster = new ExifBitmapAdjuster();
        exifBitmapAdjuster.mInputStream = contentResolver.openInputStream(imageUri);
        exifBitmapAdjuster.mExifInterface = new ExifInterface(exifBitmapAdjuster.mInputStream);
        exifBitmapAdjuster.mRotation = exifBitmapAdjuster.mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        exifBitmapAdjuster.mRotationInDegrees = ExifBitmapAdjuster.exifToDegrees(exifBitmapAdjuster.mRotation);

        return exifBitmapAdjuster;
    }

    public ExifInterface getExifInterface() {
        return mExifInterface;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getRotationInDegrees() {
        return mRotationInDegrees;
    }

    /**
     * Only the three pure rotation values map to degrees; every other value, including the
     * mirrored orientations, gives 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
    /**
     * Adjust image bitmap based on orientation
     */
    public Bitmap getOrientationAdjustedBitmap(final Uri imageUri, final Bitmap bitmap) throws IOException {
        if (imageUri == null || bitmap == null) {
            return null;
        }
        // Rereads the tag from the URI's path as a file, replacing whatever the factory stored in
        // these fields.
        mExifInterface = new ExifInterface(imageUri.getPath());
        mRotation = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        mRotationInDegrees = ExifBitmapAdjuster.exifToDegrees(mRotation);

        // Rotate the bitmap to match the exif orientation.

        Matrix matrix = new Matrix();
        float rotate = mRotation;
        if (rotate != 0) {
            matrix.preRotate(mRotationInDegrees);
            // Builds a new filtered bitmap; at 90 or 270 degrees width and height swap, so 400x300
            // becomes 300x400.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

}
