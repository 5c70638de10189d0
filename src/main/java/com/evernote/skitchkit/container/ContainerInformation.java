/*
 * Names the metadata file and the directory that unpackArchive fills with resource files.
 */
package com.evernote.skitchkit.container;

import java.io.File;

public interface ContainerInformation
{
    File getMetadataFile ();

    File getExternalStorageDirectory ();
}
