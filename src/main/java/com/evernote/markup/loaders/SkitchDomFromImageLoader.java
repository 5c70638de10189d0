/*
 * Turns one image URI into a one-layer document and writes the image into the record's storage
 * directory. loadInBackground creates a record if none was given and imports a size-limited bitmap
 * with alpha. It places that bitmap as a UUID-keyed layer on the background layer, sets the screen
 * density as the document scale, and saves the pixels to a file named by the same UUID. Null is
 * returned if the bitmap cannot be imported or any step throws.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Pair;

import com.evernote.markup.resources.EvernoteResourceInformation;
import com.evernote.skitchkit.models.SkitchDomBitmapImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Given an image, does the best at creating an archive-ready document image
 *
 */
public class SkitchDomFromImageLoader extends EvernoteInformationLoader<Pair<EvernoteResourceInformation, SkitchDomDocument>> {
    /**
     * Both sides must be strictly below this limit for PNG: 1599x1200 is stored as PNG, while
     * 1600x900 is stored as JPEG.
     */
    public static final int MAX_PNG_DIMENSION = 1600;
    public Uri mUri;
    public EvernoteResourceInformation mInformation;

    public SkitchDomFromImageLoader(final Context context, final Uri uri, EvernoteResourceInformation information) {
        super(context);
        mUri = uri;
        mInformation = information;
    }

    public final void createNameIfExifPresent() {
        try {
            ExifInterface inter = new ExifInterface(mUri.getPath());
            String dateString = inter.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateString == null) {
                dateString = inter.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public Pair<EvernoteResourceInformation, SkitchDomDocument> loadInBackground() {
        try {
            if (mInformation == null) {
                mInformation = createNewEvernoteInformation();
            }

            // The same UUID keys the bitmap layer and names its stored file, which ties the two
            // together.
            UUID uuid = UUID.randomUUID();

            Bitmap bitmap = mBitmapImporter.getOpenGLLimitedBitmapWithAlpha(mUri);
            if (bitmap == null) {
                // Returns before any file is written, so an unreadable image leaves the storage
                // directory unchanged.
                return null;
            }

            createNameIfExifPresent();

            // The document takes the imported bitmap's size, which may be smaller than the source
            // image.
            SkitchDomDocument domDocument = new SkitchDomDocumentImpl(bitmap.getWidth(), bitmap.getHeight());
            SkitchDomBitmapImpl bitmapLayer = new SkitchDomBitmapImpl(uuid, bitmap);

            domDocument.getBackgroundLayer().getChildren().add(bitmapLayer);

            // Density is the display's scale factor, for example 2.0 on a screen at twice baseline
            // density.
            float scale = getContext().getResources().getDisplayMetrics().density;
            domDocument.setDeviceScale(scale);

            // The file name is the bare UUID with no extension, whichever format is chosen below.
            File storage = new File(mInformation.getExternalStorageDirectory(), uuid.toString());
            FileOutputStream outputStream = new FileOutputStream(storage);
            boolean isPng = false;

            Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

            // Small images are stored as PNG, large ones as JPEG
            isPng = bitmap.getWidth() < MAX_PNG_DIMENSION && bitmap.getHeight() < MAX_PNG_DIMENSION;
            if (isPng) {
                mCompressFormat = Bitmap.CompressFormat.PNG;
            }

            // Quality 85 applies only to JPEG; PNG is lossless and ignores the quality value.
            bitmap.compress(mCompressFormat, 85, outputStream);
            outputStream.close();

            return new Pair<EvernoteResourceInformation, SkitchDomDocument>(mInformation, domDocument);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
