/*
 * Picks the container writer for a compression format: JPEG gets ContainerWriterJpeg, and every
 * other value, including null, gets ContainerWriterPng.
 */
package com.evernote.skitchkit.container;

import android.graphics.Bitmap;

public class ContainerWriterFactoryMethod
{
    static public ContainerWriter create (Bitmap.CompressFormat compressFormat)
    {
        if (compressFormat == Bitmap.CompressFormat.JPEG)
        {
            return new ContainerWriterJpeg ();
        }
        else
        {
            return new ContainerWriterPng ();
        }
    }
}
