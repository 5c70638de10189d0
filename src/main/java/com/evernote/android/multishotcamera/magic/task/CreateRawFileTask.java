/*
 * Background task that stores the captured JPEG bytes as an image's RAW-mode file at rotation 0
 * and reports whether that succeeded. The image is looked up again by id first, so bytes for an
 * image deleted in the meantime are never written.
 */
package com.evernote.android.multishotcamera.magic.task;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;

/**
 * Writes the captured JPEG bytes of a new image as its RAW file (rotation 0). Returns true if the file
 * was written, false if the image is gone or writing failed.
 */
public class CreateRawFileTask extends MagicImageTask<Boolean> {

    /**
     * The array is kept by reference, so the caller must not change it until the task has run.
     */
    private final byte[] mData;

    public CreateRawFileTask(MagicImage image, byte[] data) {
        super(image.getId());
        mData = data;
    }

    @Override
    protected Boolean execute() {
        MagicImage image = getImage(this);
        if (image == null) {
            Logger.w("Image %d deleted before its raw file was written", mImageId);
            return false;
        }
        try {
            // The RAW file always uses rotation 0 and the JPEG extension.
            File file = image.getFileHelper().createFileIfNecessary(ImageMode.RAW, 0, ImageType.JPEG.getExtension());
            FileUtils.writeFile(file, mData);
            return true;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }
}
