/*
 * Provides the shared groundwork for importers that load a content URI as a bitmap capped for
 * OpenGL texture size. The two public entry points only choose a pixel config: the utility's
 * preferred config to keep alpha, or RGB_565 to drop it. They then hand off to the subclass's
 * getOpenGLLimitedBitmapWithOptions, which can call getBounds first to learn the source
 * dimensions.
 */
package com.evernote.skitchkit.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.evernote.skitchkit.utils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractBitmapImporter implements BitmapImporter {
    public static final int MAX_OPEN_GL_ONE_SIDE_SIZE = 2048;
    /**
     * 2048 squared, which is 4,194,304 pixels.
     */
    public static final int MAX_OPEN_GL_SIZE = MAX_OPEN_GL_ONE_SIDE_SIZE * MAX_OPEN_GL_ONE_SIDE_SIZE;

    public ContentResolver mContentResolver;

    public AbstractBitmapImporter(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Fills options.outWidth and outHeight from the image header without allocating pixels;
     * inJustDecodeBounds is left true, so callers must clear it before a real decode.
     */
    public void getBounds(BitmapFactory.Options options, Uri bitmapUri) throws IOException {
        options.inJustDecodeBounds = true;
        InputStream stream = mContentResolver.openInputStream(bitmapUri);
        BitmapFactory.decodeStream(stream, new Rect(0, 0, 0, 0), options);
        stream.close();
    }

    @Override
    public Bitmap getOpenGLLimitedBitmapWithAlpha(final Uri bitmapUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = BitmapUtil.getPreferredBitmapConfig();

        return getOpenGLLimitedBitmapWithOptions(options, bitmapUri);
    }

    @Override
    public Bitmap getOpenGLLimitedBitmapWithoutAlpha(final Uri bitmapUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return getOpenGLLimitedBitmapWithOptions(options, bitmapUri);
    }

    public abstract Bitmap getOpenGLLimitedBitmapWithOptions(final BitmapFactory.Options opts, final Uri imageUri) throws IOException;
}
