/*
 * Declares the single operation that renders a list of images into one PDF file. It also holds a
 * factory that picks the implementation by platform level at run time.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

import java.io.File;
import java.util.List;

/**
 * Writes the images as pages of one PDF file.
 */
public interface PdfCreator {

    /**
     * @param maxSize the largest page width in pixels
     * @param sizes   the largest image width and height
     */
    void createDocument(List<MagicImage> images, PdfCreationParams params, File file, int maxSize, int[] sizes) throws Exception;

    final class Factory {

        private Factory() {
            // no instances
        }

        /**
         * The platform's PDF writer where it exists (API 19), else the iText based one.
         */
        @NonNull
        public static PdfCreator create(@NonNull Context context) {
            // Checked at run time, so one build serves devices on both sides of API 19 and takes
            // the iText branch only below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new PdfCreatorPlatform();
            }
            return new PdfCreatorIText(context);
        }
    }
}
