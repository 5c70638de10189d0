/*
 * Contract for writing a document, its source bitmap and the resource files under a root directory
 * into one container on a stream, reporting success as a boolean.
 */
package com.evernote.skitchkit.container;

import android.graphics.Bitmap;

import com.evernote.skitchkit.models.SkitchDomDocument;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface ContainerWriter
{
    boolean createArchive (final File rootDirectory,
                           final SkitchDomDocument document,
                           final Bitmap sourceBitmap,
                           final OutputStream outputStream) throws IOException;
}
