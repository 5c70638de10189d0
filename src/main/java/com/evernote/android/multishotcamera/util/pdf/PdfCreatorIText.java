/*
 * Writes a list of cached images into a PDF file with iText, one image per page. Each image is
 * scaled to fit and centred on a page whose width is capped by the widest image. The constructor
 * tries once to load the iText license from the app assets and records the result, and
 * createDocument refuses to run when that failed. Images are read from the shared magic bitmap
 * cache as encoded bytes and passed to iText as they are.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.license.LicenseKeyException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

class PdfCreatorIText implements PdfCreator {

    @NonNull
    private final Context mContext;

    private boolean LICENSE_LOADED;

    public PdfCreatorIText(@NonNull Context context) {
        mContext = context;
        init();
    }

    /**
     * Fits the image inside the page and keeps its aspect ratio by taking the smaller of the two
     * axis scales; iText expects that scale as a percentage. Example: a 2400x1800 image on a
     * 1200x1600 page gives scales 0.5 and 0.89, so 50 percent, which places a 1200x900 image at
     * (0, 350).
     */
    private void drawImageInCenter(Document document, Image image, float pageWidth, float pageHeight) throws DocumentException {
        float width = image.getWidth();
        float height = image.getHeight();
        float scaleX = pageWidth / width;
        float scaleY = pageHeight / height;
        float scale = Math.min(scaleX, scaleY);
        float percent = 100.f * scale;
        image.scalePercent(percent);
        image.setAbsolutePosition((pageWidth - width * scale) / 2, (pageHeight - height * scale) / 2);
        document.add(image);
    }

    /**
     * Runs once from the constructor; any failure to open or parse the asset is logged and leaves
     * the flag false instead of propagating.
     */
    private void init() {
        boolean licenseLoaded;
        try {
            LicenseKey.loadLicenseFile(mContext.getAssets().open("itextkey.xml"));
            licenseLoaded = true;
        } catch (Exception e) {
            Logger.e(e);
            licenseLoaded = false;
        }
        LICENSE_LOADED = licenseLoaded;
    }

    @Override
    public void createDocument(List<MagicImage> images, PdfCreationParams params, File file, int maxSize, int[] sizes) throws Exception {
        // This check runs before any output stream is opened, so an unlicensed call writes
        // nothing.
        if (!LICENSE_LOADED) {
            throw new LicenseKeyException("License key wasn't loaded");
        }

        BitmapCache<MagicCacheKey, MagicImage> cache = MagicBitmapCache.instance().getCache();

        // The page width is the smaller of the memory-based cap and the widest image width, so the
        // page is never wider than the widest image.
        maxSize = Math.min(sizes[0], maxSize);
        int pageWidth = maxSize;
        final int pageHeight = params.getFormat().getHeight(pageWidth);
        // Zero margins let the absolute positions computed in drawImageInCenter use the whole
        // page.
        Document document = new Document(new Rectangle(pageWidth, pageHeight), 0, 0, 0, 0);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();
            if (!document.isOpen()) {
                Logger.w("PDF document isn't open");
            }

            for (MagicImage image : images) {
                ImageWrapper imageWrapper = cache.getImageWrapper(image);
                Image itextImage = Image.getInstance(imageWrapper.getData());
                drawImageInCenter(document, itextImage, pageWidth, pageHeight);
                document.newPage();
            }
            // A failure while closing is logged and swallowed, so the caller still gets a normal
            // return; the stream is closed in finally either way.
            try {
                document.close();
            } catch (Exception e) {
                Logger.e(e);
            }
        } finally {
            IoUtil.close(out);
        }
    }
}
