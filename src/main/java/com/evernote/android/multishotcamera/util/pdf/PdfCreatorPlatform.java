/*
 * Builds a PDF with the Android platform PdfDocument API, drawing one decoded bitmap per page,
 * scaled to fit and centred. If any image was detected as a photo, the page size for the whole
 * document shrinks to two thirds and decoding subsamples by at least 2, which limits memory use.
 * For each image it reuses the cache's bitmap when that bitmap matches the expected subsampled
 * size, and otherwise decodes a fresh one. Pages are finished in order, and the whole document is
 * written to the file at the end.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class PdfCreatorPlatform implements PdfCreator {

    private static final boolean DISABLE_PHOTOS = false;

    public PdfCreatorPlatform() {}

    /**
     * Uses the smaller axis scale so the bitmap fits on the canvas with its aspect ratio kept, and
     * translates first so the scaled bitmap is centred. Example: a 1600x1200 bitmap on an 800x1000
     * canvas gives scale 0.5 and is drawn as 800x600 at offset (0, 200). The save/restore pair
     * keeps this transform from affecting later drawing on the same canvas.
     */
    private static void drawBitmapInCenter(Canvas canvas, Bitmap bitmap) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleX = (float) canvasWidth / bitmapWidth;
        float scaleY = (float) canvasHeight / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);
        canvas.save();
        canvas.translate((canvasWidth - bitmapWidth * scale) / 2, (canvasHeight - bitmapHeight * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    private static void saveDocument(PdfDocument document, File file) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            // Missing parent directories are created here, and a failed mkdirs surfaces as an
            // IOException instead of a later file-open failure.
            File parent = file.getParentFile();
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("Couldn't create parent dir");
                }
            }
            fileOutputStream = new FileOutputStream(file);
            document.writeTo(fileOutputStream);
        } finally {
            IoUtil.close(fileOutputStream);
        }
    }

    @Override
    public void createDocument(List<MagicImage> images, PdfCreationParams params, File file, int maxSize, int[] sizes) throws Exception {
        BitmapCache<MagicCacheKey, MagicImage> cache = MagicBitmapCache.instance().getCache();

        boolean sizeReduced = false;

        // Photos get a smaller page size to save memory
        for (MagicImage image : images) {
            if (image.getDetectedMode() == ImageMode.PHOTO) {
                sizeReduced = true;
                // This reduction is applied once for the whole document, at the first photo found;
                // for example, 1200 becomes 800 before the widest-image cap below.
                maxSize = maxSize * 2 / 3;
                Logger.d("PDF - size reduced, detected PHOTO");
                break;
            }
        }

        PdfDocument document = new PdfDocument();
        try {
            int pageNumber = 0;
            maxSize = Math.min(sizes[0], maxSize);
            int pageWidth = maxSize;
            int pageHeight = params.getFormat().getHeight(pageWidth);

            for (MagicImage image : images) {
                MagicCacheKey key = MagicCacheKey.from(image);

                ImageWrapper imageWrapper = cache.getImageWrapper(key, false, image);
                BitmapHelper helper = imageWrapper.toHelper();

                int halfPageWidth = pageWidth / 2;
                int halfPageHeight = pageHeight / 2;
                int sampleSize = helper.computeInSampleSize(halfPageWidth, halfPageHeight, pageWidth, pageHeight);
                // When the size was reduced, a computed sample size of 1 is raised to 2, so photos
                // are at least halved when decoded.
                if (sizeReduced && sampleSize == 1) {
                    sampleSize = 2;
                }
                // Reuse the cached bitmap only if it already has the expected sampled size
                Bitmap bitmap = cache.getBitmapInCache(key, true);
                // Example: a 4000x3000 source with sample size 2 only accepts a cached 2000x1500
                // bitmap; any other size, or no cached bitmap, is decoded again through the
                // helper.
                if (bitmap == null || bitmap.getWidth() != imageWrapper.getWidth() / sampleSize
                        || bitmap.getHeight() != imageWrapper.getHeight() / sampleSize) {
                    bitmap = helper.getBitmap(halfPageWidth, halfPageHeight, pageWidth, pageHeight, null, null);
                }
                // Page numbers start at 1 and increase by one per image.
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, ++pageNumber).create());

                try {
                    Logger.d("PDF - drawing bitmap %dx%d, sample size %d, page size %dx%d", bitmap.getWidth(), bitmap.getHeight(),
                            sampleSize, pageWidth, pageHeight);
                    drawBitmapInCenter(page.getCanvas(), bitmap);
                } finally {
                    // Finishing in finally closes out the open page even when drawing throws,
                    // before the next page is started or the document is written.
                    document.finishPage(page);
                }
            }

            saveDocument(document, file);
        } finally {
            // The document is closed even when decoding or saving fails.
            document.close();
        }
    }
}
