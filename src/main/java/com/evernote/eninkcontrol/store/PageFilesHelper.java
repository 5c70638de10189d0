/*
 * Builds the paths of a page's stored files inside a pad directory, each made from the page name
 * plus a fixed extension. It also expands an image resource into a page file, picking the PNG or
 * JPEG expander from the MIME type. Each path getter only builds a File and does not touch the
 * disk. Example: getPageSnapshotFile(dir, "p1") gives dir/p1.shot.
 */
package com.evernote.eninkcontrol.store;

import com.evernote.eninkcontrol.png.PUJpeg;
import com.evernote.eninkcontrol.png.PUPng;

import java.io.File;

public class PageFilesHelper {

    // Extentions of different files containing different aspects of page representation
    final static public String SNAPSHOT_FILE_EXTENTION  = ".shot";
    final static public String THUMB_FILE_EXTENTION     = ".thmb";
    final static public String META_FILE_EXTENTION      = ".meta";
    final static public String RECO_FILE_EXTENTION      = ".reco";
    final static public String PAPER_FILE_EXTENTION     = ".paper";
    final static public String RES_FILE_EXTENTION       = ".res";
    final static public String TEMPDATA_FILE_EXTENTION  = ".tdata";
    //
    // meta file could have this extention
    final static public String STORE_META_FILE_EXTENTION = ".store";


    static public File getPageSnapshotFile(File padDirectory, String name) {
        return new File(padDirectory, name + SNAPSHOT_FILE_EXTENTION);
    }

    static public File getPageThumbFile(File padDirectory, String name) {
        return new File(padDirectory, name + THUMB_FILE_EXTENTION);
    }

    static public File getPageMetaFile(File padDirectory, String name) {
        return new File(padDirectory, name + META_FILE_EXTENTION);
    }

    static public File getStoreMetaFile(File padDirectory, String name) {
        return new File(padDirectory, name + STORE_META_FILE_EXTENTION);
    }

    static public File getPagePaperFile(File padDirectory, String name) {
        return new File(padDirectory, name + PAPER_FILE_EXTENTION);
    }

    /**
     * The resource name is added after an underscore. Example: page "p1" with resource "bg" gives
     * p1_bg.res.
     */
    static public File getPageResFile(File padDirectory, String name, String resName) {
        return new File(padDirectory, name + "_" + resName + RES_FILE_EXTENTION);
    }

    static public File getPageTempDataFile(File padDirectory, String name) {
        return new File(padDirectory, name + TEMPDATA_FILE_EXTENTION);
    }

    static public boolean extractPageFromResource(File resourceFolder,
                                                  File destinationFile, String resourceID,
                                                  String resourceMime) throws Exception
    {

        // The match ignores case, so "IMAGE/PNG" counts as PNG. Every other MIME type goes to the
        // JPEG expander. A null resourceMime throws NullPointerException from compareToIgnoreCase.
        boolean isPng = "image/png".compareToIgnoreCase(resourceMime) == 0;

        return isPng ? PUPng.expandPageResource(resourceFolder, destinationFile, resourceID)
                     : PUJpeg.expandPageResource(resourceFolder, destinationFile, resourceID);
    }


    static public boolean extractPaperFromResource(File resourceFolder,
                                                   File destinationFile, String resourceID,
                                                   String resourceMime)
    {
        throw new RuntimeException("expandPaperFromResource() not implemented");
    }



}
