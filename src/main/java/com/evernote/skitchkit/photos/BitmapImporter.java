/*
 * Declares the contract for loading an image URI as a bitmap limited to 2048 pixels per side,
 * either keeping alpha or dropping it.
 */
package com.evernote.skitchkit.photos;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface BitmapImporter {
    static final int MAX_OPEN_GL_ONE_SIDE_SIZE = 2048;
    static final int MAX_OPEN_GL_SIZE = MAX_OPEN_GL_ONE_SIDE_SIZE * MAX_OPEN_GL_ONE_SIDE_SIZE;

    Bitmap getOpenGLLimitedBitmapWithAlpha(Uri imageUri) throws IOException;
    Bitmap getOpenGLLimitedBitmapWithoutAlpha(Uri imageUri) throws IOException;
}
