/*
 * Supplies the serialization and resource-lookup steps that concrete container writers such as
 * ContainerWriterJpeg call while building an archive. The document becomes the metadata bytes, and
 * each bitmap on its background layer yields a file name that the writer resolves under its root
 * directory.
 */
package com.evernote.skitchkit.container;

import android.net.Uri;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

abstract public class AbstractContainerWriter implements ContainerWriter
{
    /**
     * Serializes the whole document to a string and encodes it with the platform default charset;
     * the length of these bytes is what the writer records for the metadata chunk.
     */
    public byte [] getBytesForDocument (SkitchDomDocument document)
    {
        SkitchDocumentSerializer serializer = new SkitchDocumentSerializer ();
        String documentStringResult = serializer.serialize (document);

        return documentStringResult.getBytes ();
    }

    public List <String> getResourceFileNames (SkitchDomDocument document)
    {
        List <String> result = new LinkedList <String> ();

        SkitchDomNodeImpl backgroundLayer = document.getBackgroundLayer ();

        if (backgroundLayer != null && backgroundLayer.hasChildren ())
        {
            // Every background-layer child is treated as a bitmap, so any other node type makes
            // the cast throw ClassCastException.
            for (SkitchDomNode child : backgroundLayer.getChildren ())
            {
                SkitchDomBitmap bitmap = (SkitchDomBitmap)child;
                Uri uri = Uri.parse (bitmap.getUri ());
                // Keeps only the URI path with every separator removed, so a path of /a1b2 gives
                // the bare name a1b2, which the writer then parses as a UUID.
                String fileName = uri.getPath ();
                fileName = fileName.replace (File.separator, "");
                result.add (fileName);
            }
        }

        return result;
    }
}
