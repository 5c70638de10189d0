/*
 * Makes a rotated copy of an image's bitmap for its current mode and saves it as a separate file
 * keyed by mode and rotation. execute returns true right away if that file exists; otherwise it
 * takes the unrotated bitmap from the cache, rotates it with a matrix, compresses it in the source
 * image type and writes the file plus EXIF data. It returns false only when compressing or writing
 * fails.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.multishotcamera.util.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class RotateImageTask extends MagicImageTask<Boolean> {

    private final BitmapCache<MagicCacheKey, MagicImage> mCache;
    private final int mRotation;
    /**
     * Mode is captured at construction, so a later mode change on the image does not affect this
     * task.
     */
    private final ImageMode mMode;

    public RotateImageTask(MagicImage image, int degrees) {
        super(image.getId());

        mRotation = degrees;
        mMode = image.getImageMode();
        mCache = MagicBitmapCache.instance().getCache();
    }

    /**
     * Bitmap.createBitmap applies the matrix and shifts the result into view; e.g. a 90-degree
     * rotation of a 400x300 bitmap yields 300x400.
     */
    private Bitmap createRotatedBitmap(ImageWrapper wrapper) {
        Bitmap bitmap = wrapper.toHelper().getBitmap();
        Matrix m = new Matrix();
        m.postRotate(mRotation);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * The rotation parameter shadows the field but receives the same value; null return signals
     * failure, and quality 100 is the maximum for lossy formats.
     */
    private byte[] saveNewFile(Bitmap bitmap, ImageType imageType, int mRotation) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data;
        try {
            bitmap.compress(imageType.getCompressFormat(), 100, outStream);
            data = outStream.toByteArray();

            File file = MagicImageTask.getImage(this).getFileHelper().createFileIfNecessary(mMode, mRotation, imageType.getExtension());
            FileUtils.writeFile(file, data);

            // write exif data
            MagicImageFileHelper.writeExifData(MagicImageTask.getImage(this), file, imageType, mMode);
        } catch (Exception ex) {
            Logger.e(ex);
            return null;
        } finally {
            IoUtil.close(outStream);
        }
        return data;
    }

    @Override
    public Boolean execute() {
        long startTime = System.currentTimeMillis();

        File fileToRotate = MagicImageTask.getImage(this).getFileHelper().getFileIfExists(mMode, mRotation);
        if (fileToRotate != null) {
            Logger.i("File for %s and rotation %d exists already", mMode, mRotation);
            return true;
        }

        // The source is always rotation 0, so degrees are absolute: a 180 request rotates the
        // unrotated bitmap rather than an existing 90 file.
        MagicCacheKey key = MagicCacheKey.from(MagicImageTask.getImage(this), mMode, 0);
        ImageWrapper wrapper = mCache.getImageWrapper(key, true, MagicImageTask.getImage(this));
        Bitmap rotatedBitmap = createRotatedBitmap(wrapper);

        byte[] newFile = saveNewFile(rotatedBitmap, wrapper.getImageType(), mRotation);

        if (newFile == null) {
            Logger.e("Saving the rotated file failed");
            return false;
        }
        // Elapsed time is logged only for a successful save, not for the early return or a
        // failure.
        long timeSaving = System.currentTimeMillis() - startTime;
        Logger.d("Time needed %d", timeSaving);

        return true;
    }
}
