/*
 * Detects whether an image at a URI carries container chunks and extracts them to the places a
 * ContainerInformation names.
 */
package com.evernote.skitchkit.container;

import android.net.Uri;

import java.io.IOException;

public interface ContainerReader
{
    Uri getUri ();

    boolean isArchive() throws IOException;

    void unpackArchive(ContainerInformation info) throws IOException;
}
