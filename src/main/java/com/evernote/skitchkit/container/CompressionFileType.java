/*
 * Holds an image compression format, which may be null, and maps it to a file extension.
 */
package com.evernote.skitchkit.container;

import android.graphics.Bitmap;

public class CompressionFileType
{
    public Bitmap.CompressFormat mCompressFormat;

    public CompressionFileType (Bitmap.CompressFormat compressFormat)
    {
        mCompressFormat = compressFormat;
    }

    public Bitmap.CompressFormat getCompressFormat ()
    {
        return mCompressFormat;
    }

    /**
     * JPEG gives .jpg and PNG gives .png; null or any other format falls back to .no_extension.
     */
    public String getCompressionTypeExtension ()
    {
        String compressionExtension = ".no_extension";
        if ( mCompressFormat ==  Bitmap.CompressFormat.JPEG)
        {
            compressionExtension = ".jpg";
        }
        else if ( mCompressFormat ==  Bitmap.CompressFormat.PNG)
        {
            compressionExtension = ".png";
        }

        return compressionExtension;
    }

    public void setCompressFormat (Bitmap.CompressFormat compressFormat)
    {
        mCompressFormat = compressFormat;
    }
}
